/*
 * When the reply dialog is cancelled, stores the current input as the contact's draft with any
 * trailing signature removed, then finishes the activity.
 */
package com.dorverix.smspopup.ui;

import android.content.DialogInterface;

final class DraftCancelListener implements DialogInterface.OnCancelListener {
    final QuickReplyActivity activity;

    DraftCancelListener(QuickReplyActivity argActivity) {
        activity = argActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        QuickReplyActivity.saveDraft(activity, activity.messageInput.getText().toString());
        activity.finish();
    }
}
