/*
 * Dialog button handler that cancels rather than dismisses, so a cancel listener on the dialog
 * also runs; owner is never read.
 */
package com.dorverix.ui.settings;

import android.content.DialogInterface;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    CancelDialogClickListener(AboutClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private final AboutClickListener owner;
}
