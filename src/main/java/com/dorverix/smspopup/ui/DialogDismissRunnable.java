/*
 * Dismisses the given support AlertDialog when run, so the dismissal can be posted or scheduled as
 * a Runnable.
 */
package com.dorverix.smspopup.ui;

final class DialogDismissRunnable implements Runnable {

    final private android.support.v7.app.AlertDialog dialog;
    final SmsPopupActivity activity;

    DialogDismissRunnable
            (SmsPopupActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // A null dialog makes the run a no-op.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
