/*
 * Calls MainActivity.setupDropDownList, then toggleDropDownList with the clicked view, so each
 * toggle follows a fresh setup of the list.
 */
package com.dorverix.ui;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
   final MainActivity activity;

   ToolbarClickListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      MainActivity.setupDropDownList(this.activity);
      this.activity.toggleDropDownList(view);
   }
}
