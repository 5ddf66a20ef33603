/*
 * Runs MainActivity.requestAd for the load task's activity; MainActivityLoadTask starts it on its
 * own thread.
 */
package com.dorverix.ui;

final class MainActivityStartupRunnable implements Runnable {
   final MainActivityLoadTask task;

   MainActivityStartupRunnable(MainActivityLoadTask mainActivityLoadTask) {
      this.task = mainActivityLoadTask;
   }

   @Override
   public final void run() {
      MainActivity.requestAd(this.task.activity);
   }
}
