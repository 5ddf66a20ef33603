/*
 * Receives the results of the private box activity's async queries and deletes and dispatches on
 * the token. Token 1701 loads the conversation list into the adapter. Token 1802 opens the delete
 * dialog, passing whether its cursor had any rows. Token 1801 finishes a thread delete by clearing
 * choices, reloading and refreshing the list. Cursors that are not handed to the adapter are
 * closed here.
 */
package com.dorverix.privatebox;

import android.database.Cursor;
import android.util.Log;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.data.ResumeHandler;
import com.dorverix.transaction.MessagingNotification;

import java.util.ArrayList;

final class PrivateBoxQueryHandler extends ResumeHandler {
    final PrivateBoxActivity activity;
    public PrivateBoxQueryHandler(PrivateBoxActivity activity, int queryToken) {
        super(1);
        this.activity = activity;
    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
        case 1701: {
            if (activity.listAdapter != null) {
                // The adapter keeps this cursor, so it is not closed here.
                activity.listAdapter.changeCursor(cursor);
                if (activity.listAdapter.getCount() == 0) {
                    TextView emptyView = (TextView)activity.listView.getEmptyView();
                    emptyView.setText(R.string.pri_note_empty);
                }
                // A pending update is applied once the new cursor is in place, and then query 1803
                // is started.
                if (activity.pendingUpdate) {
                    activity.updateAfterLoad(false);
                    Conversation.startQuery(activity.queryHandler, 1803);
                }
                // The cache is invalidated only after the new cursor is shown, and the flag is
                // cleared so this happens once per change.
                if (activity.contactsChanged) {
                    Conversation.invalidateCache();
                    activity.contactsChanged = false;
                }
            } else if (cursor != null) {
                cursor.close();
            }
            break;
        }
        case 1802: {
            // Both branches pass the cookie as the thread id list, and a null cookie stays null.
            if (cookie == null) {
                PrivateBoxActivity.showDeleteDialog((ArrayList)null, activity.queryHandler,
                        activity, cursor != null && cursor.getCount() > 0,
                        8, activity.reloadCallback);
            } else {
                PrivateBoxActivity.showDeleteDialog((ArrayList)cookie, activity.queryHandler,
                        activity, cursor != null && cursor.getCount() > 0,
                        8, activity.reloadCallback);
            }
            if (cursor != null) {
                cursor.close();
            }
            break;
        }
        default: {
            Log.e("PrivateBoxActivity", "onQueryComplete called with unknown token " + token);
            if (cursor != null) {
                cursor.close();
            }
            break;
        }
        }
    }

    @Override
    protected final void onDeleteComplete(int token, Object cookie, int result) {
        switch (token) {
        case 1801: {
            if (activity.listView != null) {
                activity.listView.clearChoices();
            }
            activity.onThreadsDeleted(8);
            Conversation.preload(activity, 1);
            MessagingNotification.updateNotification(activity, -2, false, 1);
            activity.refreshList();
            break;
        }
        }
    }
}
