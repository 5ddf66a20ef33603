/*
 * Toolbar navigation handler for the private box settings screen; a tap finishes the activity,
 * which sets its result code first.
 */
package com.dorverix.privatebox;

import android.view.View;

final class PreferenceBackClickListener implements View.OnClickListener {
    final PrivateBoxPreferenceActivity activity;

    PreferenceBackClickListener(PrivateBoxPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
