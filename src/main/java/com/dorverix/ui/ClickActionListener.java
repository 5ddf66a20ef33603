package com.dorverix.ui;

import android.view.View;

final class ClickActionListener implements View.OnClickListener {
    ClickActionListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Every click, on any view, calls openContactPicker on the activity.
     */
    public final void onClick(View view) {
        ComposeMessageActivity.openContactPicker(activity);
    }

    private final ComposeMessageActivity activity;
}
