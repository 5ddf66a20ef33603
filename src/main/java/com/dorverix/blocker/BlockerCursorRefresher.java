/*
 * On a change notification, re-runs the activity's message query and swaps the fresh cursor into
 * its adapter.
 */
package com.dorverix.blocker;

import com.dorverix.widget.ChangeListener;

final class BlockerCursorRefresher implements ChangeListener {

	final BlockerActivity activity;
	
	BlockerCursorRefresher(BlockerActivity blockerActivity) {
		activity = blockerActivity;
	}

	@Override
	public final void onChanged() {
		activity.cursor = activity.queryMessages();
		activity.adapter.changeCursor(activity.cursor);
	}
}
