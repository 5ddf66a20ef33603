package com.dorverix.ui.settings;

import android.content.DialogInterface;

/**
 * Listener for the SMS/MMS preference activity that just dismisses the dialog.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener {

    /**
     * Only dismisses. The activity reference is held but never used here.
     */
    DismissOnClickListener(SmsMmsPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final SmsMmsPreferenceActivity activity;
}
