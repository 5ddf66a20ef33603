/*
 * Moves the conversations of a list of contacts into or out of the private box in the background
 * while a horizontal progress dialog is shown. The constructor looks up each contact's thread id
 * in the source mode and records its address and name. doInBackground passes the ids to
 * SmsMmsDbUtils.processThreads, which reports back through the ProgressCallback methods. It then
 * maps each returned thread id back to its address and name. onPostExecute adds those contacts to
 * the PrivateBoxContact table or removes them from it, updates the notification, closes the dialog
 * and calls the callback.
 */
package com.dorverix.privatebox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dorverix.R;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.transaction.MessagingNotification;
import com.dorverix.util.MessageUtils;
import com.dorverix.util.ProgressCallback;
import com.dorverix.util.SmsMmsDbUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class MoveToPrivateBoxTask extends AsyncTask implements ProgressCallback {
    /**
     * Set only by onCancelled, and read through isStopped.
     */
    boolean cancelled = false;
    ArrayList threadIds = new ArrayList();
    /**
     * Maps boxed Long thread ids to addresses; holds only contacts that have a thread in
     * sourceMode.
     */
    HashMap idToAddress = new HashMap();
    HashMap addressToName = new HashMap();
    int maxProgress = 0;
    /**
     * One-based step number published by onItemDone; setTotal resets it to 1.
     */
    int progress = 1;
    Context context;
    ProgressDialog dialog;
    PrivateBoxCallback callback;
    int totalCount = 0;
    int doneCount = 0;
    /**
     * True moves threads into the box (mode 0 to 1); false moves them out (mode 1 to 0).
     */
    boolean add;
    int sourceMode;
    int targetMode;
    boolean failed = false;

    @Override
    protected final Object doInBackground(Object... params) {
        totalCount = threadIds.size();
        ArrayList createdThreadIds = SmsMmsDbUtils.processThreads(context, threadIds,
                sourceMode, targetMode, this);
        HashMap map = new HashMap();
        for (int i = 0; i < createdThreadIds.size(); i++) {
            // A thread id missing from idToAddress gives a null address, and so a null key and
            // null name in the result map.
            String address = (String)idToAddress.get(createdThreadIds.get(i));
            String name = (String)addressToName.get(address);
            map.put(address, name);
        }
        return map;
    }

    @Override
    protected final void onPostExecute(Object result) {
        HashMap addresses = (HashMap)result;
        // Adding stores each address with its name. Removing deletes the rows matching the
        // addresses and ignores the names.
        if (add) {
            PrivateBoxChecker.addContacts(addresses);
            MessagingNotification.updateNotification(context, -2, false, 0);
        } else {
            ArrayList keys = new ArrayList(addresses.keySet());
            PrivateBoxChecker.removeContacts(keys);
            MessagingNotification.updateNotification(context, -2, false, 1);
        }
        super.onPostExecute(addresses);
        try {
            dialog.dismiss();
        } catch (Exception ex) {}
        if (callback != null) {
            callback.onDone();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... progress) {
        Integer[] values = (Integer[])progress;
        // Only updates carrying step 1 rewrite the title. For example, doneCount 2 and totalCount
        // 5 give the operations string followed by " 2/5", while a single thread shows the string
        // alone.
        if (values[0] == 1) {
            if (totalCount == 1) {
                dialog.setTitle(context.getString(R.string.operations));
            } else {
                String title = context.getString(R.string.operations)
                + " " + doneCount + "/" + totalCount;
                dialog.setTitle(title);
            }
        }
        dialog.setProgress(values[0]);
    }

    public MoveToPrivateBoxTask(Context context, ArrayList contacts, boolean add,
            PrivateBoxCallback callback) {
        super();
        this.context = context;
        this.add = add;
        if (this.add) {
            sourceMode = 0;
            targetMode = 1;
            // Any Throwable from PrivateBoxManager is swallowed, so the task is still built.
            try {
                PrivateBoxManager checkLib = PrivateBoxManager.getInstance();
                if (!checkLib.isInitialized() || !checkLib.isEnabled()) {
                    PrivateBoxManager.getInstance().reset();
                    PrivateBoxManager.getInstance().initialize();
                }
            } catch (Throwable t) {}
        } else {
            sourceMode = 1;
            targetMode = 0;
        }
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                BlacklistEntry contact = (BlacklistEntry)contacts.get(i);
                String address = contact.getNumber();
                String name = contact.getName();
                long threadId = MessageUtils.getThreadId(context, address, sourceMode);
                // Contacts without a thread in the source mode (id 0 or less) are skipped, so
                // totalCount can be smaller than the number of contacts.
                if (threadId > 0) {
                    threadIds.add(threadId);
                    idToAddress.put(threadId, address);
                    addressToName.put(address, name);
                }
            }
        }
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.callback = callback;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            dialog.show();
        } catch (Exception ex) {}
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // isStopped reports this flag; the ProgressCallback is polled through AsyncTask.isCancelled().
        cancelled = true;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public final void onProgress(int doneCount, int totalCount) {
        this.doneCount = doneCount;
        this.totalCount = totalCount;
    }

    @Override
    public final void setTotal(int count) {
        // A count of 0 or less leaves the maximum unchanged; while maxProgress is still 0,
        // onItemDone publishes nothing.
        if (count > 0) {
            dialog.setMax(count);
            maxProgress = count;
            progress = 1;
            dialog.setProgress(progress);
        }
    }

    @Override
    public final void onItemDone() {
        if (maxProgress > 0) {
            publishProgress(new Integer[] {progress});
            progress++;
        }
    }

    @Override
    public final void onFailed() {
        failed = true;
    }

    public final boolean isStopped() {
        return cancelled;
    }
}
