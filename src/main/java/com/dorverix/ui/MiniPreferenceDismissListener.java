package com.dorverix.ui;

import android.content.DialogInterface;

/**
 * The screen is only its dialog, so it closes with it.
 */
final class MiniPreferenceDismissListener implements DialogInterface.OnDismissListener {
    private final MiniPreferenceActivity activity;

    MiniPreferenceDismissListener(MiniPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
