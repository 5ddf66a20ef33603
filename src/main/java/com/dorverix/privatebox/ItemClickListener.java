/*
 * Opens the conversation for a tapped row. It reads the row's cursor from the list, turns it into
 * a Conversation and passes its thread id to the activity. Rows that yield no Conversation are
 * ignored.
 */
package com.dorverix.privatebox;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.dorverix.data.Conversation;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final PrivateBoxActivity activity;

    ItemClickListener(PrivateBoxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor)activity.listView.getItemAtPosition(position);
        Conversation conv = Conversation.from(activity, cursor);
        if (conv != null) {
            long threadId = conv.getThreadId();
            activity.openThread(threadId);
        }
    }
}
