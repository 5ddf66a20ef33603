/*
 * Touch handler for the popup's minimize button. A press changes the image's background. A release
 * resets it, notifies the controller of the minimize, starts the reminder service, logs
 * popup_click_minimal and then finishes the activity.
 */
package com.dorverix.smspopup.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.analytics.tracking.Analytics;
import com.dorverix.smspopup.services.ReminderService;

class SmsPopupMinimalTouchListener implements View.OnTouchListener {

    private final ImageView imageView;
    final SmsPopupActivity activity;
    
    SmsPopupMinimalTouchListener(SmsPopupActivity activity, ImageView imageView) {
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
            // The controller is called before finish() runs, and a null controller is skipped.
            if (activity.popupController != null) activity.popupController.onMinimize();
            ReminderService.startReminder(activity.getApplicationContext());
            Analytics.logEvent(activity, "popup_click_minimal");
            activity.finish();
        }
        // Every touch event is consumed, so the view's own click handling never runs.
        return true;
    }
}
