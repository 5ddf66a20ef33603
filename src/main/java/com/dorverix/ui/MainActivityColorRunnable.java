/*
 * Sets the main activity's drawer layout scrim to a fixed color when run.
 */
package com.dorverix.ui;

final class MainActivityColorRunnable implements Runnable {
   final MainActivity activity;

   MainActivityColorRunnable(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void run() {
      this.activity.drawerLayout.setScrimColor(-1728053248);
   }
}
