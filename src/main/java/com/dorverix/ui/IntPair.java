/*
 * An immutable holder for two int values set once in the constructor.
 */
package com.dorverix.ui;

final class IntPair {
   final int first;
   final int second;

   public IntPair(int first, int second) {
      this.first = first;
      this.second = second;
   }
}
