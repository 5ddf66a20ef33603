/*
 * Holds the state shared by the XML backup and restore strategies: the context, the progress
 * dialog, a running count of processed messages, and the backup directory KKSMS/backup on external
 * storage.
 */
package com.dorverix.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

public abstract class BackupStrategy
{

    public Context context;
    public ProgressDialog progressDialog;
    public int progressCount = 0;
    public String backupDir;

    public abstract int countItems(BackupOperation backupoperation);

    public abstract void setProgressDialog(ProgressDialog progressdialog);

    public abstract void run(BackupOperation backupoperation);

    public BackupStrategy()
    {
        backupDir = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath()))).append("/KKSMS/backup").toString();
    }
}
