/*
 * On dialog cancel, saves the reply box's current text as a draft, then removes the activity's
 * managed dialog with id 2.
 */
package com.dorverix.smspopup.ui;

import android.content.DialogInterface;

class SmsPopupCancelListener implements DialogInterface.OnCancelListener {

    final SmsPopupActivity activity;

    SmsPopupCancelListener(SmsPopupActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCancel(DialogInterface dialog) {
        SmsPopupActivity.saveDraft(activity, activity.replyText.getText().toString());
        activity.removeDialog(2);
    }
}
