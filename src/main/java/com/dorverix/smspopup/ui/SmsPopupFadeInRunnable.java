/*
 * Starts a 50 ms alpha animation on the contact pager, from 0.01 to fully opaque, with a listener
 * that restores the popup's views when the animation ends.
 */
package com.dorverix.smspopup.ui;

import android.view.animation.AlphaAnimation;

final class SmsPopupFadeInRunnable implements Runnable {

    final SmsPopupActivity activity;
    
    SmsPopupFadeInRunnable(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        AlphaAnimation fadeIn = new AlphaAnimation(
                0.01F, 1.0F);
        fadeIn.setDuration(50L);
        // The listener gets this runnable so that it can reach the same activity.
        fadeIn.setAnimationListener(new SmsPopupFadeAnimationListener(this));
        activity.contactPager.startAnimation(fadeIn);
    }
}
