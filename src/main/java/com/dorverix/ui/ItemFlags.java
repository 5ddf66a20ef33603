/*
 * A named item with two flags, each true only when its int argument equals 128 exactly; 129 or 0
 * gives false.
 */
package com.dorverix.ui;

final class ItemFlags {
   private final boolean primaryEnabled;
   private final boolean enabled;
   private final String name;

   public ItemFlags(String name, int flag1, int flag2) {
      this.name = name;
      this.primaryEnabled = flag1 == 128;
      this.enabled = flag2 == 128;
   }

   public final String getName() {
      return name;
   }

   public final boolean isEnabled() {
      return enabled;
   }
}
