/*
 * Any button of the welcome dialog closes the main activity's drawer at gravity 3; which is
 * ignored.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class WelcomeDialogListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   WelcomeDialogListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.drawerLayout.closeDrawer(3);
   }
}
