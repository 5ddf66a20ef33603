/*
 * Receives the results of queries and deletes started on the fragment's query handler, with one
 * case per token. The cursor is passed on or closed on every path. The constructor's int argument
 * is ignored.
 */
package com.dorverix.ui;

import android.database.Cursor;

import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.Conversation;
import com.dorverix.data.ResumeHandler;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.transaction.MessagingNotification;
import com.dorverix.widget.MmsWidgetProvider;

import java.util.Collection;
import java.util.Iterator;

public final class ConversationQueryListener extends ResumeHandler {
	final ConversationListFragment fragment;

    public ConversationQueryListener(ConversationListFragment cab, int i) {
        super(0);
        fragment = cab;
    }

    @Override
	protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
		switch (token) {
		// A result goes to a new QueryThread while isUnreadQueried is false; the thread sets that
		// flag itself, so later results are closed unread.
		case 1701:
			if (cursor != null && !fragment.isUnreadQueried) {
				fragment.deferredTask = new QueryThread(fragment, cursor);
				fragment.deferredTask.start();
			} else if (cursor != null) {
				cursor.close();
			}
			break;

		case 1802:
			// A finishing or detached activity gets no dialog, and the cursor is only closed.
			if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
			    DebugLog.traceDebug("ConversationList is finished, do nothing ");
			    if (cursor != null) {
			    	cursor.close();
			    }
			} else {
				// The cookie is the collection of thread ids to delete. The dialog is told whether
				// the query returned any rows, and its dismissal triggers a requery through
				// QueryDismissListener.
				Collection conversations = (Collection) cookie;
				ConversationListFragment.showDeleteConfirmDialog(
						new DeleteConfirmListener(conversations, fragment.queryHandler, fragment.getActivity()),
						conversations,
						cursor != null && cursor.getCount() > 0,
						fragment.getActivity(), new QueryDismissListener(this));
			    // Closed once the row count has been read; the dialog only gets the boolean.
			    if (cursor != null) {
			    	cursor.close();
			    }
			}
			break;

		default:
			DebugLog.logError(new StringBuilder(
					"onQueryComplete called with unknown token ").append(token)
					.toString());
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
	}

    @Override
    protected final void onDeleteComplete(int token, Object cookie, int result) {
    	super.onDeleteComplete(token, cookie, result);
    	switch (token) {
    	case 1801:
    		// A null cookie means every thread was deleted, which maps to -1 and clears all cached
    		// entries; otherwise only the recipients of that one thread are cleared.
    		long threadId = cookie != null ? ((Long) cookie).longValue() : -1;
    		if (threadId == -1) {
    			BlacklistEntry.clearAll(fragment.getActivity());
    		} else {
    			Conversation conversation = Conversation.get(fragment.getActivity(), threadId, 0, false);
    			if (conversation != null) {
    				Iterator localIterator1 = conversation.getRecipients().iterator();
    				while (localIterator1.hasNext()) {
    					BlacklistEntry localBlacklistEntry1 = (BlacklistEntry)localIterator1.next();
    					localBlacklistEntry1.clear();
    				}
    			}
    		}
    		// After any delete with this token, the conversation cache is preloaded again,
    		// notifications are rebuilt and widgets are told the data changed.
    		Conversation.preload(fragment.getActivity(), 0);
    		MessagingNotification.updateNotification(fragment.getActivity(), -2L, false, 0);
    		MessagingNotification.init(fragment.getActivity(), 0);
            MmsWidgetProvider.sendDatasetChangedBroadcast(fragment.getActivity());
    		break;
    	}
    }
}
