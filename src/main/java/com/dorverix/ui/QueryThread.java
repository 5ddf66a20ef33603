/*
 * Loads conversations from a query cursor on a background thread. The load holds fragment.lock, so
 * it cannot overlap other work that locks on it.
 */
package com.dorverix.ui;

import android.database.Cursor;

import com.dorverix.sim.util.DebugLog;

final class QueryThread extends Thread {
	final ConversationListFragment fragment;
	private Cursor cursor;

	public QueryThread(ConversationListFragment cab, Cursor cursor2) {
		fragment = cab;
		cursor = cursor2;
	}

	@Override
	public final void run() {
		super.run();

		// Set before loading, so ConversationQueryListener closes any later cursor with the same
		// token instead of starting another thread.
		fragment.isUnreadQueried = true;

		if (cursor != null) {
			synchronized (fragment.lock) {
				DebugLog.traceDebug("QueryThread");
				fragment.loadConversations(cursor);
			}
		}
	}
}
