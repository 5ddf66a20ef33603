/*
 * Refreshes the activity's list whenever the watched widget reports a change.
 */
package com.dorverix.privatebox;

import com.dorverix.widget.ChangeListener;

final class ListChangeListener implements ChangeListener {
    final PrivateBoxActivity activity;
    ListChangeListener(PrivateBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        activity.refreshList();
    }
}
