/*
 * Toolbar navigation handler for the notification settings screen; a tap finishes the activity,
 * which sets its result code first.
 */
package com.dorverix.privatebox;

import android.view.View;

final class NavigationClickListener implements View.OnClickListener {
    final PrivateBoxNotificationContactActivity activity;

    NavigationClickListener(PrivateBoxNotificationContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
