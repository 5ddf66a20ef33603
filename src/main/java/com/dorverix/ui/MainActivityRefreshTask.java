/*
 * Passes the activity's adManager to the conversation list fragment, doing nothing if the
 * activity, the ad or the fragment is still null.
 */
package com.dorverix.ui;

final class MainActivityRefreshTask implements Runnable {
   final MainActivity activity;

   MainActivityRefreshTask(MainActivity conversationActivity) {
      this.activity = conversationActivity;
   }

   @Override
   public final void run() {
      if(this.activity != null && this.activity.adManager != null && this.activity.conversationManager != null) {
         this.activity.conversationManager.setAdBean(this.activity.adManager);
      }
   }
}
