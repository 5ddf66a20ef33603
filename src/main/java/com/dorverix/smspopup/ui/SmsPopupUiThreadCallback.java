/*
 * Action callback that moves the page reset onto the activity's UI thread through runOnUiThread,
 * so execute can be called from any thread.
 */
package com.dorverix.smspopup.ui;

import com.dorverix.smspopup.util.ActionCallback;

class SmsPopupUiThreadCallback implements ActionCallback {
    
    final SmsPopupActivity activity;
    
    SmsPopupUiThreadCallback(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void execute() {
        activity.runOnUiThread(new SmsPopupUiRunnable(this));
    }
}
