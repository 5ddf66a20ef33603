/*
 * An immutable pair of a display label and an icon resource id, forming one row for
 * IconTextListAdapter.
 */
package com.dorverix.ui;

public final class IconTextItem {
   private final int iconResId;
   private final String label;

   public IconTextItem(String label, int iconResId) {
      this.iconResId = iconResId;
      this.label = label;
   }

   public final String getLabel() {
      return label;
   }

   public final int getIconResId() {
      return iconResId;
   }
}
