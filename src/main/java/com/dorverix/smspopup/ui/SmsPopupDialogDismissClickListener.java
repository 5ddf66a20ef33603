/*
 * On click, lets the activity handle the dialog action, dismisses the dialog, and then removes
 * managed dialog 2, so showDialog builds it again through onCreateDialog.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

class SmsPopupDialogDismissClickListener implements View.OnClickListener {

    final private android.support.v7.app.AlertDialog dialog;
    final SmsPopupActivity activity;

    SmsPopupDialogDismissClickListener
            (SmsPopupActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        // With a null dialog the click does nothing, and the activity callback is skipped as well.
        if (dialog != null) {
            activity.handleDialogClick();
            dialog.dismiss();
            activity.removeDialog(2);
        }
    }
}
