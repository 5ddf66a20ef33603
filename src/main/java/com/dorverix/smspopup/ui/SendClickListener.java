/*
 * Sends the reply dialog's current text on the SIM slot named by the clicked view's content
 * description, through QuickReplyActivity.sendReply.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final QuickReplyActivity activity;

    SendClickListener(QuickReplyActivity argActivity) {
        activity = argActivity;
    }

    @Override
    public final void onClick(View v) {
        String text = activity.messageInput.getText().toString();
        QuickReplyActivity.sendReply(activity, text, QuickReplyActivity.getSimSlotIndex(v));
    }
}
