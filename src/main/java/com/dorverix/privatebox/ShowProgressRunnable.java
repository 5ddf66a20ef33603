/*
 * Shows the progress dialog given at construction when run, unlike ShowDialogRunnable, which reads
 * the activity's field at run time.
 */
package com.dorverix.privatebox;

import android.app.ProgressDialog;

final class ShowProgressRunnable implements Runnable {
    final PrivateBoxContactActivity activity;
    private final ProgressDialog dialog;
    ShowProgressRunnable(PrivateBoxContactActivity activity, ProgressDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.show();
    }
}
