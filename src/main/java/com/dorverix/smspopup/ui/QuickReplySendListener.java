/*
 * Send-button handler: calls com.b.a.b_2.a with the activity and "click_popup_reply_send", then
 * sends messageInput's text with slot -1.
 */
package com.dorverix.smspopup.ui;

final class QuickReplySendListener implements android.view.View.OnClickListener {
    final QuickReplyActivity activity;
    
    QuickReplySendListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(android.view.View view) {
        com.b.a.b_2.a(activity, "click_popup_reply_send");
        QuickReplyActivity.sendReply(activity, activity.messageInput.getText().toString(), -1);
    }
}
