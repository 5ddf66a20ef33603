/*
 * Forwards every click on its view to the activity's onActionButtonClick, passing nothing from the
 * view.
 */
package com.dorverix.privatebox;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    final PrivateBoxActivity activity;

    ButtonClickListener(PrivateBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onActionButtonClick();
    }
}
