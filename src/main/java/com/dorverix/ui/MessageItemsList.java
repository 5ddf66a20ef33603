/*
 * Holds a fixed list of message rows. When run, it passes each row's uri to
 * SmsMmsDbManager.delete2 with the activity's dbSource, then finishes the optional action mode.
 * hasLocked lets a caller check first whether any row is locked.
 */
package com.dorverix.ui;

import android.view.ActionMode;

import com.dorverix.data.SmsMmsDbManager;

import java.util.ArrayList;

/** The messages chosen for deleting; run() deletes them and ends the selection mode. */
final class MessageItemsList implements Runnable {
    private final ComposeMessageActivity activity;
    private final ArrayList<MessageInfo> items;
    private final ActionMode actionMode;

    MessageItemsList(ComposeMessageActivity activity, ArrayList<MessageInfo> items) {
        this(activity, items, null);
    }

    MessageItemsList(ComposeMessageActivity activity, ArrayList<MessageInfo> items, ActionMode actionMode) {
        this.activity = activity;
        this.items = items;
        this.actionMode = actionMode;
    }

    boolean hasLocked() {
        for (MessageInfo item : items) {
            if (item.locked) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        for (MessageInfo item : items) {
            SmsMmsDbManager.delete2(activity, item.uri, null, null, activity.dbSource);
        }
        // ActionMode.finish is a UI call, so it is posted with runOnUiThread. With the
        // two-argument constructor the mode is null and nothing is posted.
        if (actionMode != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionMode.finish();
                }
            });
        }
    }
}
