/*
 * Marks the activity's contacts as changed and refreshes its list, so the next list query clears
 * the conversation cache.
 */
package com.dorverix.privatebox;

final class DoneCallback implements PrivateBoxCallback {
    final PrivateBoxActivity activity;
    DoneCallback(PrivateBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onDone() {
        activity.contactsChanged = true;
        activity.refreshList();
    }
}
