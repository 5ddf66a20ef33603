/*
 * Positive-button handler of the clear-all-data dialog: each click builds a new ClearDataTask,
 * which shows its progress dialog, and runs it on the shared thread-pool executor.
 */
package com.dorverix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

final class ClearDataConfirmListener implements android.content.DialogInterface.OnClickListener
{
    private final Context	context;
    
    ClearDataConfirmListener(Context context)
    {
        this.context = context;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ClearDataTask task = new ClearDataTask(context);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }
}
