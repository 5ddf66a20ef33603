/*
 * Calls the activity's confirmDelete on any dialog button click; the button index in which is not
 * checked.
 */
package com.dorverix.smspopup.ui;

import android.content.DialogInterface;

class SmsPopupDialogOkListener implements DialogInterface.OnClickListener {

    final SmsPopupActivity activity;

    SmsPopupDialogOkListener(SmsPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.confirmDelete();
    }
}
