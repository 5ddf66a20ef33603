/*
 * Sets refreshPending again and requeries if idle, so ConversationObserver reacts to its next
 * content change.
 */
package com.dorverix.ui;

final class ConversationRefreshRunnable implements Runnable {
	final ConversationListFragment fragment;

	ConversationRefreshRunnable(ConversationListFragment cab0) {
		fragment = cab0;
	}

	@Override
	public final void run() {
		fragment.refreshPending = true;
		fragment.queryIfIdle();
	}
}
