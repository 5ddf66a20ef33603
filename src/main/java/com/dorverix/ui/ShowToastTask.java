/*
 * Shows the update_recipient_body string as a long toast on the activity each time it runs.
 */
package com.dorverix.ui;

import android.widget.Toast;

import com.dorverix.R;

final class ShowToastTask implements Runnable {
    final ComposeMessageActivity activity;

    ShowToastTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Toast.makeText(activity, R.string.update_recipient_body, Toast.LENGTH_LONG).show();
    }
}
