/*
 * Click handler that just dismisses the dialog it belongs to, ignoring which button fired.
 */
package com.dorverix.snapmessage;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
