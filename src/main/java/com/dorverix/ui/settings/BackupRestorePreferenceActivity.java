/*
 * Offers a local backup, a local restore and emailing of the backup files. Clicks on backup or
 * restore open a confirmation dialog whose continue button goes to BackupAllClickListener or
 * RestoreAllClickListener. runBackupTask runs a BackupRestoreTask for the given operation. The
 * email click builds a SEND_MULTIPLE intent that attaches two XML files from the backup directory
 * and addresses it to the first Google account when that account has a name.
 */
package com.dorverix.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.analytics.tracking.Analytics;
import com.dorverix.R;
import com.dorverix.backup.BackupOperation;
import com.dorverix.backup.BackupRestoreTask;
import com.dorverix.base.BasePreferenceActivity;

import java.io.File;
import java.util.ArrayList;

public class BackupRestorePreferenceActivity extends BasePreferenceActivity {
    private Preference localBackupPref;
    private Preference localRestorePref;
    private Preference sendEmailPref;
    /**
     * Set in onCreate to KKSMS/backup under external storage; it appears in the backup summary and
     * locates the email attachments.
     */
    private String backupDirectory = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.backup_restore_preferences);
        localBackupPref = findPreference("pref_local_backup");
        localRestorePref = findPreference("pref_local_restore");
        sendEmailPref = findPreference("pref_backup_send_to_email");
        backupDirectory = Environment.getExternalStorageDirectory().getPath() + "/KKSMS/backup";
        String summary = String.format(getString(R.string.backup_local_backup_summary), backupDirectory);
        localBackupPref.setSummary(summary);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Preferences are matched by reference against the fields found in onCreate, so a
        // preference missing from the XML never matches.
        if (preference == localBackupPref) {
            showBackupDialog(BackupOperation.BACKUP_ALL);
            Analytics.onEvent(this, "click_local_backup");
        } else if (preference == localRestorePref) {
            showBackupDialog(BackupOperation.RESTORE_ALL);
            Analytics.onEvent(this, "click_loccal_restore");
        } else if (preference == sendEmailPref) {
            Intent intent = null;
            String account = null;
            ArrayList<Uri> uris = new ArrayList();
            // Both files are attached whether or not they exist, because Uri.fromFile only builds
            // a file URI and does not touch the disk.
            File backup = new File(backupDirectory, "sms_backup_file.xml");
            File privateBackup = new File(backupDirectory, "sms_backup_file_private.xml");
            uris.add(Uri.fromFile(backup));
            uris.add(Uri.fromFile(privateBackup));
            // Only accounts[0] is considered. If it is null or has an empty name, account stays
            // null and the EMAIL extra is set to null, leaving the recipient open.
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            if (accounts != null && accounts.length > 0) {
                if (accounts[0] != null) {
                    if (!TextUtils.isEmpty(accounts[0].name)) {
                        account = accounts[0].name;
                    }
                }
            }
            try {
                intent = new Intent("android.intent.action.SEND_MULTIPLE").setType("plain/text").putExtra("android.intent.extra.EMAIL", account != null ? new String[]
                        {account} : null).putExtra("android.intent.extra.SUBJECT", getString(R.string.backup_email_subject)).putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            } catch (Resources.NotFoundException notFoundException) {
                notFoundException.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            startActivity(Intent.createChooser(intent, getString(R.string.backup_email_chooser_title)));
            Analytics.onEvent(this, "click_send_backup_file_to_email");
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public final void runBackupTask(BackupOperation operation) {
        // The single true value becomes the task's execute parameter. THREAD_POOL_EXECUTOR lets
        // the task run in parallel with other AsyncTasks instead of queuing on the serial
        // executor.
        new BackupRestoreTask(this, operation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    }

    private void showBackupDialog(BackupOperation operation) {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.process_backup_restore));

        // Continue sits on the negative button and Cancel on the positive one. Any operation other
        // than BACKUP_ALL or RESTORE_ALL gets a dialog with only the cancel button and no message.
        if (operation == BackupOperation.BACKUP_ALL) {
            dialog.setNegativeButton(R.string.button_continue, new BackupAllClickListener(this));
            dialog.setMessage(getString(R.string.local_backup_dialog_message));
        } else if (operation == BackupOperation.RESTORE_ALL) {
            dialog.setNegativeButton(R.string.button_continue, new RestoreAllClickListener(this));
            dialog.setMessage(getString(R.string.local_restore_dialog_message));
        }
        dialog.setPositiveButton(R.string.button_cancel, new BackupDismissListener(this));
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("BackupRestorePreferenceActivity");
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd("BackupRestorePreferenceActivity");
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
