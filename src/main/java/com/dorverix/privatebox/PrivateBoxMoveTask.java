/*
 * Background task that deletes a list of conversation threads through SmsMmsDbManager with a given
 * box id, while a cancelable horizontal progress dialog shows how far it has got. The constructor
 * shows the dialog, so it must run on the UI thread. doInBackground walks the thread ids in order:
 * on success the list is emptied, while on failure or cancel only the ids already processed are
 * removed. Both onPostExecute and onCancelled end by calling the reload callback.
 */
package com.dorverix.privatebox;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.util.MessageThreads;

import java.util.ArrayList;

public final class PrivateBoxMoveTask extends AsyncTask {
    static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations/");
    /**
     * Set by the progress dialog's cancel listener and checked before each thread, so a cancel
     * stops the loop at the next iteration.
     */
    boolean cancelled = false;
    Context context;
    ProgressDialog progressDialog;
    private ReloadCallback callback = null;
    /**
     * Holds Long thread ids. The task edits this list in place, so the caller's list ends up
     * holding the ids that were not processed.
     */
    ArrayList threadIds;
    int total;
    PrivateBoxMoveTask self;
    String lockedSelection = null;
    int boxId;
    boolean locked;

    public PrivateBoxMoveTask(Context context, boolean locked, ArrayList threads, int boxId, ReloadCallback callback) {
        this.context = context;
        this.threadIds = threads;
        this.total = this.threadIds.size();
        this.callback = callback;
        this.self = this;
        this.boxId = boxId;
        if (Build.VERSION.SDK_INT >= 5) {
            // With locked false, the selection "locked=0" is passed to each delete; with locked
            // true, no selection is passed.
            lockedSelection = locked != true ? "locked=0" : null;
        } else {
            lockedSelection = null;
        }
        this.locked = locked;
        progressDialog = new ProgressDialog(context);
        progressDialog.setButton(this.context.getString(android.R.string.cancel), new CancelButtonListener(this));
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        progressDialog.setCancelable(true);
        // The bar's maximum is the thread count, so progress is set in threads, not percent.
        progressDialog.setMax(total);
        progressDialog.setTitle(R.string.private_box_move);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        return moveConversations();
    }

    @Override
    protected final void onPostExecute(Object objResult) {
        // moveConversations always returns a Boolean, so this cast holds.
        Boolean result = (Boolean) objResult;
        super.onPostExecute(result);
        try {
            // A dismiss that throws is caught, so the callback still runs.
            progressDialog.dismiss();
        } catch (Exception ex) {
            progressDialog = null;
        }

        if (result) {
            notifyDone(1);
        } else {
            notifyDone(4);
        }
    }

    private Boolean moveConversations() {
        // The loop bound is read fresh from the list here, while the percent below uses the count
        // taken in the constructor.
        int total = threadIds.size();
        ArrayList progressThreads = new ArrayList();

        try {
            MmsApp.sOperationInProgress = true;
            MmsApp.sDataChanged = true;
            for (int i = 0; i < total; i++) {
                if (cancelled) {
                    threadIds.removeAll(progressThreads);
                    return false;
                }
                // Percent done before this thread: with 4 threads, i = 1 gives (1 / 4) * 100 = 25.
                int currentProgress = (int) (((float) i / this.total) * 100);
                publishProgress(new Integer[] { Integer.valueOf(currentProgress) });
                // A 50 ms pause per thread, so 20 threads take at least one second.
                Thread.sleep(50);
                long threadId = ((Long) threadIds.get(i)).longValue();
                ArrayList tmpThreads = new ArrayList();
                tmpThreads.add(Long.valueOf(threadId));
                Uri uri = ContentUris.withAppendedId(CONVERSATIONS_URI, threadId);
                // Deletes the whole conversation URI for this thread id, passing the locked filter
                // and the box id.
                SmsMmsDbManager.delete2(context, uri, lockedSelection, null, boxId);
                // Recorded only after delete2 returns, so a thread whose delete throws stays in
                // threadIds.
                progressThreads.add(Long.valueOf(threadId));
                MessageThreads mtObj = MessageThreads.getInstance(boxId);
                mtObj.update(threadId, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Removes the completed ids, leaving threadIds with the failing one and those not yet
            // reached.
            threadIds.removeAll(progressThreads);
            return false;
        } finally {
            // Cleared on every exit, while sDataChanged stays true.
            MmsApp.sOperationInProgress = false;
        }
        // Reached only after every thread was processed without a cancel or an exception.
        threadIds.clear();
        return true;
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Runs instead of onPostExecute once the task was cancelled.
        progressDialog.dismiss();
        notifyDone(2);
    }

    @Override
    protected final void onProgressUpdate(Object... objProgress) {
        Integer[] progress = (Integer[]) objProgress;
        // Turns the percent back into a thread count: 25 percent of 4 threads gives round(25 * 4 /
        // 100f) = 1.
        int diff = Math.round(progress[0] * total / 100f);
        progressDialog.setProgress(diff);
    }

    private void notifyDone(int result) {
        if (this.callback != null) {
            this.callback.onReload();
        }
    }
}
