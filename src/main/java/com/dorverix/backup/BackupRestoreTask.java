/*
 * Runs a backup or restore on a background thread behind a non-cancelable progress dialog. The
 * constructor picks the restore strategy for each RESTORE_* value and the backup strategy
 * otherwise. onPreExecute builds and shows the dialog, and doInBackground sizes it from
 * countItems, hands it to the strategy and runs it. After a restore it publishes true to retitle
 * the dialog, then calls SmsMmsDbManager.delete2 on the conversations URI with id -1, once with
 * last argument 0 and once with 1. onPostExecute dismisses the dialog.
 */
package com.dorverix.backup;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;

public final class BackupRestoreTask extends AsyncTask
{

    private ProgressDialog progressDialog;
    private Context context;
    private BackupOperation operation;
    private BackupStrategy strategy;

    @Override
    protected final Object doInBackground(Object... params)
    {
        // countItems must run first, because the restore strategy parses its backup files here and
        // run only inserts from those parsed lists.
        int count = strategy.countItems(operation);
        progressDialog.setMax(count);
        strategy.setProgressDialog(progressDialog);
        strategy.run(operation);
        if ((operation == BackupOperation.RESTORE_ALL) || (operation == BackupOperation.RESTORE_ORIGINAL) || (operation == BackupOperation.RESTORE_PRIVATE_BOX))
        {
            // Delivered to onProgressUpdate on the UI thread, where true swaps the title to the
            // updating-threads text.
            publishProgress(new Boolean[] {
                Boolean.valueOf(true)
            });
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://sms/conversations/"), -1L);
            SmsMmsDbManager.delete2(context, uri, null, null, 0);
            Uri uri1 = ContentUris.withAppendedId(Uri.parse("content://sms/conversations/"), -1L);
            SmsMmsDbManager.delete2(context, uri1, null, null, 1);
        }
        return Boolean.valueOf(true);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        super.onPostExecute((Boolean)obj);
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... values)
    {
        Boolean[] aboolean = (Boolean[])values;
        super.onProgressUpdate(aboolean);
        if (aboolean[0].booleanValue() && progressDialog != null)
        {
            progressDialog.setTitle(context.getString(R.string.backup_updating_threads));
        }
    }

    public BackupRestoreTask(Context context1, BackupOperation backupoperation)
    {
        context = context1;
        operation = backupoperation;
        if (backupoperation != BackupOperation.BACKUP_ALL && backupoperation != BackupOperation.BACKUP_ORIGINAL && backupoperation != BackupOperation.BACKUP_PRIVATE_BOX)
        {
            strategy = new XmlRestoreStrategy(context);
        } else
        {
            strategy = new XmlBackupStrategy(context);
        }
    }

    @Override
    protected final void onPreExecute()
    {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        // Style 1 is the horizontal bar, which shows the counts set by setMax and setProgress.
        progressDialog.setProgressStyle(1);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(context.getString(R.string.backup_in_progress));
        progressDialog.show();
    }
}
