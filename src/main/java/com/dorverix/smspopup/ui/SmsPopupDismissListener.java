/*
 * Saves the reply box's text as a draft whenever the dialog is dismissed, without removing the
 * dialog from the activity's managed dialogs.
 */
package com.dorverix.smspopup.ui;

import android.content.DialogInterface;

class SmsPopupDismissListener implements DialogInterface.OnDismissListener {

    final SmsPopupActivity activity;

    SmsPopupDismissListener(SmsPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SmsPopupActivity.saveDraft(activity, activity.replyText.getText().toString());
    }
}
