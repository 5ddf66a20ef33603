/*
 * Shows the activity's managed dialog with id 3 on click, using the deprecated
 * Activity.showDialog, which builds the dialog through onCreateDialog on first use.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

class SmsPopupShowDialogThreeClickListener implements View.OnClickListener {

    final SmsPopupActivity activity;

    SmsPopupShowDialogThreeClickListener(SmsPopupActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        activity.showDialog(3);
    }
}
