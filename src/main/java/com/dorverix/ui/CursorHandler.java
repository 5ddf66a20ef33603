/*
 * Sends every message to onConversationsLoaded with obj cast to Cursor. Overriding dispatchMessage
 * skips handleMessage and any posted callback.
 */
package com.dorverix.ui;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

final class CursorHandler extends Handler {
	final ConversationListFragment fragment;

	CursorHandler(ConversationListFragment cab0) {
		fragment = cab0;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		fragment.onConversationsLoaded((Cursor) msg.obj);
	}
}
