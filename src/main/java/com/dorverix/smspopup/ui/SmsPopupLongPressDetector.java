/*
 * Gesture listener that opens the contact pager's context menu on a long press.
 */
package com.dorverix.smspopup.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SmsPopupLongPressDetector extends GestureDetector.SimpleOnGestureListener {

    final SmsPopupActivity activity;
    
    SmsPopupLongPressDetector(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onLongPress(MotionEvent e) {
        // Any exception from showing the menu is swallowed, including a null pager, so a long
        // press cannot crash the popup.
        try {
            activity.contactPager.showContextMenu();
        } catch (Exception ex) {
            // Failures to show the context menu are ignored.
        }
    }
}
