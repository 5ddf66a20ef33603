/*
 * Clears statusBarMode, the flag MainActivityToggleClickListener reads to recognize a second
 * click.
 */
package com.dorverix.ui;

final class MainActivityResetTask implements Runnable {
   final MainActivity activity;

   MainActivityResetTask(MainActivity conversationActivity) {
      this.activity = conversationActivity;
   }

   @Override
   public final void run() {
      this.activity.statusBarMode = false;
   }
}
