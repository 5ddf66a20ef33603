/*
 * Click handler that sends the reply typed in messageInput through the SIM slot that
 * QuickReplyActivity.getSimSlotIndex derives from the clicked view.
 */
package com.dorverix.smspopup.ui;

final class QuickReplyClickListener implements android.view.View.OnClickListener {
    final QuickReplyActivity activity;
    
    QuickReplyClickListener(QuickReplyActivity quickreplyactivity) {
        activity = quickreplyactivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        activity.slot0Button.getContentDescription();
        QuickReplyActivity.sendReply(activity, activity.messageInput.getText().toString(), QuickReplyActivity.getSimSlotIndex(view));
    }
}
