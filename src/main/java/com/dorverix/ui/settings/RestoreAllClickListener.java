/*
 * Dialog button handler that starts BackupRestorePreferenceActivity's backup task in RESTORE_ALL
 * mode, whichever button was pressed; it does not dismiss the dialog itself.
 */
package com.dorverix.ui.settings;

import android.content.DialogInterface;

import com.dorverix.backup.BackupOperation;

final class RestoreAllClickListener implements DialogInterface.OnClickListener {

    RestoreAllClickListener(BackupRestorePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.runBackupTask(BackupOperation.RESTORE_ALL);
    }

    final BackupRestorePreferenceActivity activity;
}
