/*
 * Handles the delete key on key-down only: it asks for confirmation before deleting the list's
 * selected thread and consumes the key.
 */
package com.dorverix.privatebox;

import android.view.KeyEvent;
import android.view.View;

final class KeyDeleteListener implements View.OnKeyListener {
    final PrivateBoxActivity activity;
    KeyDeleteListener(PrivateBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DEL: {
                long selectedId = activity.listView.getSelectedItemId();
                // AdapterView reports no selection as INVALID_ROW_ID, a negative value, so nothing
                // is deleted, but the key is still consumed.
                if (selectedId > 0) {
                    PrivateBoxActivity.confirmDeleteThread(selectedId, activity.queryHandler);
                }
                return true;
            }
            }
        }
        return false;
    }
}
