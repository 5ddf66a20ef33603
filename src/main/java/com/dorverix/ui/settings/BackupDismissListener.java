/*
 * Dialog button handler for BackupRestorePreferenceActivity that only dismisses the dialog; the
 * activity reference is stored but never read.
 */
package com.dorverix.ui.settings;

import android.content.DialogInterface;

final class BackupDismissListener implements DialogInterface.OnClickListener {

    BackupDismissListener(BackupRestorePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final BackupRestorePreferenceActivity activity;
}
