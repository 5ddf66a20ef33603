/*
 * Whenever the reply dialog is dismissed, however it closes, the text left in messageInput is
 * handed to QuickReplyActivity.saveDraft.
 */
package com.dorverix.smspopup.ui;

final class QuickReplyDismissListener implements android.content.DialogInterface.OnDismissListener {
    final QuickReplyActivity activity;
    
    QuickReplyDismissListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialoginterface) {
        QuickReplyActivity.saveDraft(activity, activity.messageInput.getText().toString());
    }
}
