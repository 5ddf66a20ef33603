/*
 * Finishes AccountManagerAuthActivity whenever the attached dialog is cancelled, such as by the
 * back key, but not when dismissed.
 */
package com.dorverix.ui.settings;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    FinishOnCancelListener(AccountManagerAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }

    final AccountManagerAuthActivity activity;
}
