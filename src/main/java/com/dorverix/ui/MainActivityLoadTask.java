/*
 * Builds the main screen once the activity is ready. It installs a new ConversationListFragment
 * and rebuilds the menu. It then either requests an ad on a background thread or clears the
 * fragment's ad when BillingStatus reports a purchase.
 */
package com.dorverix.ui;

import android.app.FragmentManager;

import com.dorverix.ad.AdInfo;
import com.dorverix.billing.util.BillingStatus;

final class MainActivityLoadTask implements Runnable {
   final MainActivity activity;

   MainActivityLoadTask(MainActivity conversationActivity) {
      this.activity = conversationActivity;
   }

   @Override
   public final void run() {
      // Nothing happens once stateSaved is set; the commit below also allows state loss rather
      // than throwing.
      if(!this.activity.stateSaved) {
         FragmentManager fragmentManager = this.activity.getFragmentManager();
         this.activity.conversationManager = new ConversationListFragment();
         fragmentManager.beginTransaction().replace(2131493208, this.activity.conversationManager).commitAllowingStateLoss();
         // The menu was built before the list existed; rebuild it so the search item shows.
         this.activity.invalidateOptionsMenu();
         // adRequested holds the purchase result, so true here means no ad is requested.
         this.activity.adRequested = BillingStatus.isPurchased(this.activity);
         if(!this.activity.adRequested) {
            (new Thread(new MainActivityStartupRunnable(this))).start();
         } else if(this.activity.conversationManager != null) {
            this.activity.conversationManager.setAdBean((AdInfo)null);
         }

      }
   }
}
