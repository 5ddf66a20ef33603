/*
 * Runnable that dismisses the AlertDialog passed to its constructor when it runs; a task built
 * with a null dialog does nothing.
 */
package com.dorverix.smspopup.ui;

final class QuickReplyDialogDismissTask implements Runnable {
    final QuickReplyActivity activity;

    private final android.support.v7.app.AlertDialog dialog;

    QuickReplyDialogDismissTask(QuickReplyActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if(dialog != null)
            dialog.dismiss();
    }
}
