/*
 * Closes the quick-reply dialog and its activity without sending or saving a draft. When no dialog
 * was given, a click does nothing.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final QuickReplyActivity activity;
    private final android.support.v7.app.AlertDialog dialog;

    DismissClickListener(QuickReplyActivity argActivity, android.support.v7.app.AlertDialog argDialog) {
        activity = argActivity;
        dialog = argDialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog != null) {
            // The keyboard is hidden before the dialog is dismissed and the activity finishes.
            activity.hideKeyboard();
            dialog.dismiss();
            activity.finish();
        }
    }
}
