/*
 * A modal list popup for MainActivity whose width is measured from the activity's drop-down
 * adapter each time it is shown.
 */
package com.dorverix.ui;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;

final class DropDownMenu extends ListPopupWindow {
   final MainActivity activity;

   public DropDownMenu(MainActivity mainActivity, Context context, AttributeSet attrs, int defStyle) {
      // attrs and defStyle are not forwarded; the popup is always built with null attributes and
      // zero styles.
      super(context, (AttributeSet)null, 0, 0);
      this.activity = mainActivity;
      this.setModal(true);
      this.setPromptPosition(0);
      this.setOnItemClickListener(new DropDownItemClickListener(this));
   }

   @Override
   public final void show() {
      int width = MainActivity.measureContentWidth(this.activity, this.activity.dropDownAdapter, this.getBackground());
      // The width never goes below 300: a measured 220 becomes 300, while 450 stays 450.
      this.setContentWidth(Math.max(width, 300));
      this.setInputMethodMode(2);

      try {
         super.show();
         // The list view exists only after super.show(), so the choice mode is set afterwards; any
         // failure here is swallowed.
         this.getListView().setChoiceMode(1);
      } catch (Exception e) {
         ;
      }

      this.activity.setLastScrollPosition(this.activity.getLastScrollPosition());
   }
}
