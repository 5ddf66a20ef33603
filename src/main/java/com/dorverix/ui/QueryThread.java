package com.dorverix.ui;

import android.database.Cursor;

import com.dorverix.sim.util.DebugLog;

/**
 * Handles a query cursor off the main thread, holding fragment.lock so only one cursor is handled
 * at a time.
 */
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

		// Runs before the null check, so the hook gets true even without a cursor.
		ConversationListFragment.access$6500(fragment, true);

		if (cursor != null) {
			synchronized (fragment.lock) {
				DebugLog.traceDebug("QueryThread");
				ConversationListFragment.access$9400(fragment, cursor);
			}
		}
	}
}
