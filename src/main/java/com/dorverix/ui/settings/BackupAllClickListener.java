/*
 * Dialog button handler that starts BackupRestorePreferenceActivity's backup task in BACKUP_ALL
 * mode, whichever button was pressed; it does not dismiss the dialog.
 */
package com.dorverix.ui.settings;

import android.content.DialogInterface;

import com.dorverix.backup.BackupOperation;

final class BackupAllClickListener implements DialogInterface.OnClickListener {

    BackupAllClickListener(BackupRestorePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.runBackupTask(BackupOperation.BACKUP_ALL);
    }

    final BackupRestorePreferenceActivity activity;
}
