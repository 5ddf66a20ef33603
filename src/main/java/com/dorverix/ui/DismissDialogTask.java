/*
 * Dismisses the dialog it was built with each time it runs. A null dialog makes the task do
 * nothing.
 */
package com.dorverix.ui;

final class DismissDialogTask implements Runnable {
    final ComposeMessageActivity activity;

    private final android.support.v7.app.AlertDialog dialog;

    DismissDialogTask(ComposeMessageActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
