package com.dorverix.ui;

import android.content.DialogInterface;

final class ComposeDismissListener implements DialogInterface.OnDismissListener {
    ComposeDismissListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Every dismissal, however the dialog was closed, calls access$8600 with false.
     */
    public final void onDismiss(DialogInterface dialog) {
        ComposeMessageActivity.access$8600(activity, false);
    }

    private final ComposeMessageActivity activity;
}
