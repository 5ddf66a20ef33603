/*
 * Dialog button handler whose only effect is closing the dialog, whichever button was pressed.
 */
package com.dorverix.snapmessage;

import android.content.DialogInterface;

final class DismissAlertListener implements DialogInterface.OnClickListener {
    DismissAlertListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
