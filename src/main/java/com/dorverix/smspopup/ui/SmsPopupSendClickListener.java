/*
 * Logs a click_popup_reply_send event, then sends the reply box text with action code -1, instead
 * of reading a code from the view.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

import com.analytics.tracking.Analytics;

class SmsPopupSendClickListener implements View.OnClickListener {

    final SmsPopupActivity activity;

    SmsPopupSendClickListener(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        Analytics.logEvent(activity, "click_popup_reply_send");
        SmsPopupActivity.sendReply(activity, activity.replyText.getText().toString(), -1);
    }
}
