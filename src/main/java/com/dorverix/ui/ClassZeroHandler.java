/*
 * Reacts only to message code 1: it clears dialogShowing, dismisses the progress dialog, shows the
 * next message and then finishes the activity, in that order; other codes are ignored.
 */
package com.dorverix.ui;

import android.os.Handler;
import android.os.Message;

final class ClassZeroHandler extends Handler {
    final ClassZeroActivity activity;

    ClassZeroHandler(ClassZeroActivity classZeroActivity) {
        this.activity = classZeroActivity;
    }

    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            this.activity.dialogShowing = false;
            this.activity.progressDialog.dismiss();
            ClassZeroActivity.showNextMessage(this.activity);
            ClassZeroActivity.finishActivity(this.activity);
        }
    }
}
