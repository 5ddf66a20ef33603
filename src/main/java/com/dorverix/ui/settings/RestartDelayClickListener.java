/*
 * Dialog button handler that schedules DelayedRestartRunnable 200 ms later instead of restarting
 * inside the click callback.
 */
package com.dorverix.ui.settings;

import android.content.DialogInterface;
import android.os.Handler;

final class RestartDelayClickListener implements DialogInterface.OnClickListener {

    RestartDelayClickListener(DualSimPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // new Handler() binds to the calling thread's Looper, so the restart runs on the thread
        // that received the click.
        Handler handler = new Handler();
        long delayMs = 200L;
        handler.postDelayed(new DelayedRestartRunnable(this), delayMs);
    }

    final DualSimPreferenceActivity activity;
}
