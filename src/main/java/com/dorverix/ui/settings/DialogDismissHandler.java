/*
 * Dismisses DualSimPreferenceActivity's progressDialog on any message, ignoring its content; an
 * IllegalArgumentException from dismissing is caught and its stack trace printed.
 */
package com.dorverix.ui.settings;

import android.os.Handler;
import android.os.Message;

final class DialogDismissHandler extends Handler {

    DialogDismissHandler(DualSimPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            activity.progressDialog.dismiss();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    final DualSimPreferenceActivity activity;
}
