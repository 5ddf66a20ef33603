/*
 * Applies each frame of a ValueAnimator to the popup view's alpha.
 */
package com.dorverix.smspopup.ui;

import android.animation.ValueAnimator;

class SmsPopupAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    
    final SmsPopupActivity activity;
    
    SmsPopupAlphaUpdateListener(SmsPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha;
        // The animated value is converted through its string form, so it must print as a float
        // such as 0.5; otherwise parseFloat throws NumberFormatException.
        String strVal = animation.getAnimatedValue().toString();
        alpha = Float.parseFloat(strVal);
        activity.popupView.setAlpha(alpha);
    }
}
