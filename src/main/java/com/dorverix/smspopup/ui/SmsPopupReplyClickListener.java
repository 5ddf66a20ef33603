/*
 * On a reply button click, sends the reply box text through sendReply, with the action code that
 * getActionCode reads from the clicked view.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

class SmsPopupReplyClickListener implements View.OnClickListener {
    
    final SmsPopupActivity activity;
    
    SmsPopupReplyClickListener(SmsPopupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.sendButton.getContentDescription();
        SmsPopupActivity.sendReply(activity, activity.replyText.getText().toString(),
                SmsPopupActivity.getActionCode(v));
    }
}
