/*
 * Closes the picker without saving anything when the toolbar's close icon is clicked, returning
 * result 0 (RESULT_CANCELED).
 */
package com.dorverix.stylepicker;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final StylePickerActivity activity;

    CancelClickListener(final StylePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setResult(0);
        this.activity.finish();
    }
}
