/*
 * Finishes the popup fade-in started by SmsPopupFadeInRunnable. When the animation ends, it makes
 * the pager, header, content and footer fully opaque. It then marks the controller as shown, runs
 * onFadeComplete and sets the static animationDone flag.
 */
package com.dorverix.smspopup.ui;

import android.view.animation.Animation;

final class SmsPopupFadeAnimationListener implements Animation.AnimationListener {

    final SmsPopupFadeInRunnable owner;
    
    SmsPopupFadeAnimationListener(SmsPopupFadeInRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation a) {}
    @Override
    public void onAnimationRepeat(Animation a) {}
    
    @Override
    public void onAnimationEnd(Animation a) {
        // Animation complete.
        owner.activity.contactPager.setAlpha(1);
        owner.activity.headerView.setAlpha(1);
        owner.activity.contentView.setAlpha(1);
        owner.activity.footerView.setAlpha(1);
        
        // popupController is called without a null check here.
        owner.activity.popupController.setShown(true);
        
        SmsPopupActivity.onFadeComplete(owner.activity);
        // animationDone is static, so the flag is shared across SmsPopupActivity instances, and it
        // is set only after onFadeComplete returns.
        SmsPopupActivity.animationDone = true;
    }
}
