/*
 * Toggles the inbox background between two states on a double click, but only when both inbox
 * background settings are on.
 */
package com.dorverix.ui;

import android.view.View;

final class MainActivityToggleClickListener implements View.OnClickListener {
   final MainActivity activity;

   MainActivityToggleClickListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      if(this.activity.inboxBlurBackground && this.activity.inboxBackground) {
         // A second click within 800 ms toggles the background
         if(this.activity.statusBarMode) {
            this.activity.handler.removeCallbacks(this.activity.deferredRunnable);
            this.activity.statusBarMode = false;
            // pendingFlag picks the direction. When it is set, refreshBackground gets false.
            // Otherwise the pre-draw listener is first removed from contentLayout and
            // refreshBackground gets true.
            if(this.activity.pendingFlag) {
               MainActivity.refreshBackground(this.activity, false);
            } else {
               if(this.activity.contentLayout != null) {
                  this.activity.contentLayout.getViewTreeObserver().removeOnPreDrawListener(this.activity.preDrawListener);
               }

               MainActivity.refreshBackground(this.activity, true);
            }

            // Flipping pendingFlag makes the next double click take the other branch.
            this.activity.pendingFlag = !this.activity.pendingFlag;
         } else {
            // A first click only arms deferredRunnable for 800 ms and marks statusBarMode, waiting
            // for a second click.
            this.activity.handler.postDelayed(this.activity.deferredRunnable, 800L);
            this.activity.statusBarMode = true;
         }
      }

   }
}
