/*
 * Dialog button listener that only dismisses the dialog, whichever button index it receives.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
