/*
 * Shows the ProgressDialog it was built with each time it runs; the dialog is created and
 * dismissed outside this task.
 */
package com.dorverix.ui;

import android.app.ProgressDialog;

final class ShowProgressTask implements Runnable {
    final ComposeMessageActivity activity;

    private final ProgressDialog dialog;

    ShowProgressTask(ComposeMessageActivity activity,
            ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.show();
    }
}
