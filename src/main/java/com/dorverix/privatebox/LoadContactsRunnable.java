/*
 * Rebuilds the contact activity's list from parcelables, then posts FinishLoadRunnable to the
 * handler so that onContactsLoaded runs there. The finally block cancels the pending callback and
 * dismisses the progress dialog even if parsing throws. In that case the exception propagates and
 * the finish step is never posted.
 */
package com.dorverix.privatebox;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Parcelable;

import com.dorverix.data.BlacklistEntryList;

final class LoadContactsRunnable implements Runnable {
    final PrivateBoxContactActivity activity;
    private final Handler handler;
    private final Runnable callback;
    private final ProgressDialog dialog;
    private final Parcelable[] parcelables;

    LoadContactsRunnable(PrivateBoxContactActivity activity, Handler handler, Runnable callback,
            ProgressDialog dialog, Parcelable[] parcelables) {
        super();
        this.activity = activity;
        this.handler = handler;
        this.callback = callback;
        this.dialog = dialog;
        this.parcelables = parcelables;
    }

    @Override
    public final void run() {
        try {
            activity.resetContacts();
            activity.contactList = BlacklistEntryList.fromParcelables(parcelables);
            // For example, three contacts give lastIndex 2, and an empty list gives -1.
            activity.lastIndex = activity.contactList.size() - 1;
        } finally {
            handler.removeCallbacks(callback);
            dialog.dismiss();
        }
        FinishLoadRunnable runnable = new FinishLoadRunnable(this);
        handler.post(runnable);
    }
}
