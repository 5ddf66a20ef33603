/*
 * Button handler for ClassZeroActivity's dialog: it closes the dialog first, then finishes the
 * activity through its static finishActivity helper.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class ClassZeroDismissListener implements DialogInterface.OnClickListener {
    final ClassZeroActivity activity;

    ClassZeroDismissListener(ClassZeroActivity classZeroActivity) {
        this.activity = classZeroActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ClassZeroActivity.finishActivity(this.activity);
    }
}
