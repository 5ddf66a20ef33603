package com.dorverix.privatebox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes a private-box screen when the system closes its dialogs (Home, recent apps), so the box
 * is not left open behind the user.
 */
final class CloseDialogsReceiver extends BroadcastReceiver {
    private final Activity activity;

    CloseDialogsReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            activity.finish();
        }
    }
}
