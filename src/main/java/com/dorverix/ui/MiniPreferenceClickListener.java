package com.dorverix.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.dorverix.ui.settings.MessagingPreferenceActivity;

/**
 * The positive button turns message notifications off (result OK); the other button leaves them
 * on (result cancelled). The screen closes either way.
 */
final class MiniPreferenceClickListener implements DialogInterface.OnClickListener {
    private final MiniPreferenceActivity activity;

    MiniPreferenceClickListener(MiniPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            MessagingPreferenceActivity.setNotificationEnabled(activity, false);
            activity.setResult(Activity.RESULT_OK);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }
}
