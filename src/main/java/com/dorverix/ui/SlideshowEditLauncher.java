/*
 * Opens SlideshowEditActivity for the activity's current attachmentUri and passes dbSource as
 * EXTRA_DC_SRC; a null uri starts nothing.
 */
package com.dorverix.ui;

import android.content.Intent;

final class SlideshowEditLauncher implements Runnable {
    final ComposeMessageActivity activity;

    SlideshowEditLauncher(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.attachmentUri != null) {
            Intent intent = new Intent(activity, SlideshowEditActivity.class);
            intent.setData(activity.attachmentUri);
            intent.putExtra("EXTRA_DC_SRC", activity.dbSource);
            // The result comes back to the activity's onActivityResult under request code 106.
            activity.startActivityForResult(intent, 106);
        }
    }
}
