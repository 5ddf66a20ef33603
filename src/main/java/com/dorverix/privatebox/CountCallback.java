/*
 * Callback that hands a single count to its receiver.
 */
package com.dorverix.privatebox;

public interface CountCallback {
    public void setCount(int count);
}
