/*
 * Shows the contact activity's current progress dialog when run, and skips the call if none has
 * been created.
 */
package com.dorverix.privatebox;

final class ShowDialogRunnable implements Runnable {
    final PrivateBoxContactActivity activity;

    ShowDialogRunnable(PrivateBoxContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
    }
}
