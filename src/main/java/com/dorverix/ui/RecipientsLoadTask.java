/*
 * Converts picked contacts into a BlacklistEntryList and hands it to a RecipientsApplyTask, which
 * applies it according to the activity's pickContactFor.
 */
package com.dorverix.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Parcelable;

import com.dorverix.data.BlacklistEntryList;

/**
 * Builds the recipient list from the picked parcelables, dismisses the progress dialog
 * and posts the result back through the handler.
 */
final class RecipientsLoadTask implements Runnable {
    final ComposeMessageActivity activity;

    private final Handler handler;
    private final Runnable callback;
    private final ProgressDialog dialog;
    private final Parcelable[] parcelables;

    RecipientsLoadTask(ComposeMessageActivity activity, Handler handler, Runnable callback,
            ProgressDialog dialog, Parcelable[] parcelables) {
        this.activity = activity;
        this.handler = handler;
        this.callback = callback;
        this.dialog = dialog;
        this.parcelables = parcelables;
    }

    @Override
    public final void run() {
        BlacklistEntryList recipients;
        try {
            recipients = BlacklistEntryList.fromParcelables(this.parcelables);
        } finally {
            this.handler.removeCallbacks(this.callback);
            this.dialog.dismiss();
        }
        RecipientsApplyTask task = new RecipientsApplyTask(this, recipients);
        // Posting makes the apply step run on the handler's thread rather than here.
        this.handler.post(task);
    }
}
