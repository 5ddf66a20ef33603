/*
 * Touch handler for the popup's close button. A press changes the image's background. A release
 * resets the background, logs a click_popup_close event, closes the popup and then notifies the
 * popup controller.
 */
package com.dorverix.smspopup.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.analytics.tracking.Analytics;

class SmsPopupCloseTouchListener implements View.OnTouchListener {

    private final ImageView imageView;
    final SmsPopupActivity activity;
    
    SmsPopupCloseTouchListener(SmsPopupActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Button down.
            imageView.setBackgroundColor(0x5E000000);
        } else if (action == MotionEvent.ACTION_UP) {
            // Button up.
            imageView.setBackgroundColor(0x00000000);
            Analytics.logEvent(activity, "click_popup_close");
            activity.closePopup();
            // The controller is optional; when it is null, only the popup itself is closed.
            if (activity.popupController != null) activity.popupController.onClose();
        }
        // Returning true consumes every touch event, so the view's own click handling is bypassed.
        // Move and cancel events change nothing.
        return true;
    }
}
