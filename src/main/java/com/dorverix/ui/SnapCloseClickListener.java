/*
 * Closes the snap message screen with result code 0, which is Activity.RESULT_CANCELED, set before
 * finish so that the caller receives it.
 */
package com.dorverix.ui;

import android.view.View;

final class SnapCloseClickListener implements View.OnClickListener {
    final SnapMessageDisplayActivity activity;

    SnapCloseClickListener(SnapMessageDisplayActivity snapMessageDisplayActivity) {
        this.activity = snapMessageDisplayActivity;
    }

    public final void onClick(View view) {
        this.activity.setResult(0);
        this.activity.finish();
    }
}
