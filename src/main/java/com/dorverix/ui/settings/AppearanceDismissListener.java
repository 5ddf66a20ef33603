/*
 * Dialog button handler for AppearanceActivity that only dismisses the dialog; the stored activity
 * reference is never read here.
 */
package com.dorverix.ui.settings;

import android.content.DialogInterface;

final class AppearanceDismissListener implements DialogInterface.OnClickListener {

    AppearanceDismissListener(AppearanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final AppearanceActivity activity;
}
