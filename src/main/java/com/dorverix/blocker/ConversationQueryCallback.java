package com.dorverix.blocker;

import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.ResumeHandler;

/**
 * Receives finished asynchronous queries for the conversation list and, for its one handled token,
 * puts the returned cursor into the adapter. Results for any other token are ignored.
 */
public final class ConversationQueryCallback extends ResumeHandler {

	final BlockerConversationsList list;
	
	public ConversationQueryCallback(BlockerConversationsList blockerconversationslist, int i) {
		super(0);
		
		list = blockerconversationslist;
	}

	@Override
	protected final void onQueryComplete(int opToken, Object cookie, Cursor cursor) {
		// swap the new cursor in.
		switch(opToken) {
		case 1701:
			((CursorAdapter)list.adapter).changeCursor(cursor);
			
            // The empty-state text is set only when both the adapter and the new cursor report
            // zero rows, and it is not cleared here once rows appear.
            if(list.adapter.getCount() == 0 && cursor.getCount() == 0) {
                TextView textview = (TextView)list.findViewById(R.id.blocker_empty);
                
                textview.setText(R.string.noMessagesFound);
            }
            break;
		default:
			break;
        }		
	}
}
