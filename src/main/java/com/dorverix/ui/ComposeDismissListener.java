package com.dorverix.ui;

import android.content.DialogInterface;

final class ComposeDismissListener implements DialogInterface.OnDismissListener {
    ComposeDismissListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Every dismissal, however the dialog was closed, calls setDialogShowing with false.
     */
    public final void onDismiss(DialogInterface dialog) {
        ComposeMessageActivity.setDialogShowing(activity, false);
    }

    private final ComposeMessageActivity activity;
}
