/*
 * Dismisses the contact activity's progress dialog when run, and does nothing if the activity has
 * none.
 */
package com.dorverix.privatebox;

final class DismissDialogRunnable implements Runnable {
    final PrivateBoxContactActivity activity;
    DismissDialogRunnable(PrivateBoxContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
