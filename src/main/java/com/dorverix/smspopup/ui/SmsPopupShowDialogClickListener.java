/*
 * On click, asks the activity to perform action 102, through the same requestAction path that the
 * numbered action slots use.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

class SmsPopupShowDialogClickListener implements View.OnClickListener {

    final SmsPopupActivity activity;

    SmsPopupShowDialogClickListener(SmsPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestAction(102);
    }
}
