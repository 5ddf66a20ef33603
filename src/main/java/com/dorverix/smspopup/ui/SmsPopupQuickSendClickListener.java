/*
 * Sends the current reply text through sendReply, with the action code that getActionCode reads
 * from the clicked view.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

class SmsPopupQuickSendClickListener implements View.OnClickListener {

    final SmsPopupActivity activity;

    SmsPopupQuickSendClickListener(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        SmsPopupActivity.sendReply(activity, activity.replyText.getText().toString(),
                SmsPopupActivity.getActionCode(v));
    }
}
