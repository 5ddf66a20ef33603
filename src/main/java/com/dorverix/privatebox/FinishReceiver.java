/*
 * Finishes the activity on every broadcast it receives and ignores the intent; which broadcasts
 * arrive depends on how it is registered.
 */
package com.dorverix.privatebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishReceiver extends BroadcastReceiver {
    final PrivateBoxActivity activity;
    FinishReceiver(PrivateBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
