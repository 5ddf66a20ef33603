/*
 * Builds the long-press menu for the conversation at the adapter cursor's current position. It
 * stores that conversation's thread id in the activity as selectedThreadId, so the later menu pick
 * knows its target. It titles the menu with the recipients' names joined by commas and adds items
 * whose ids (13, 1, 2 or 3, 5, 0) the activity matches on selection.
 */
package com.dorverix.privatebox;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;

import com.dorverix.R;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.BlacklistEntryList;
import com.dorverix.data.Conversation;

final class ContextMenuListener implements View.OnCreateContextMenuListener {
    final PrivateBoxActivity activity;
    ContextMenuListener(PrivateBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        Cursor cursor = activity.listAdapter.getCursor();
        // With no cursor, or a cursor before its first row (position -1), nothing is added to the
        // menu.
        if ((cursor != null) && (cursor.getPosition() >= 0)) {
            Conversation conv = Conversation.from(activity, cursor);
            if (conv != null) {
                BlacklistEntryList list = conv.getRecipients();
                menu.setHeaderTitle(list.formatNames(","));
                activity.selectedThreadId = conv.getThreadId();
                menu.add(0, 13, 0, R.string.block_conversation);
                menu.add(0, 1, 0, R.string.invake_contacts_prief);
                // The accept or deny item and the call item appear only for a single recipient.
                // isLocked (a saved contact) decides which of the two messages is offered.
                if (list.size() == 1) {
                    BlacklistEntry entry = (BlacklistEntry)list.get(0);
                    if (entry.isLocked()) {
                        menu.add(0, 2, 0, R.string.send_deny_msg);
                    } else {
                        menu.add(0, 3, 0, R.string.send_agree_msg);
                    }
                }
                // Checked separately from the block above, so the call item always follows the
                // accept or deny item.
                if (list.size() == 1) {
                    menu.add(0, 5, 0, R.string.make_call);
                }
                menu.add(0, 0, 0, R.string.mark);
            }
        }
    }
}
