/*
 * Re-arms the app lock from system broadcasts. In "screen_lock" mode a screen-off broadcast turns
 * AppLockManager's enabled flag back on. In "every_time" mode a close-system-dialogs broadcast
 * does the same, and any other mode and action pair changes nothing.
 */
package com.dorverix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String lockMode = com.dorverix.security.AppLockManager.getLockMode(context);
        String action = intent.getAction();
        if(lockMode.equals("screen_lock") && action.equals(Intent.ACTION_SCREEN_OFF)) {
            AppLockManager.setEnabled(true);
        } else if(lockMode.equals("every_time") && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) ) {
            AppLockManager.setEnabled(true);
        }
    }
}
