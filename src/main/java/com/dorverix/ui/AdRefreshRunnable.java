/*
 * Reapplies the fragment's stored adBean through setAdBean each time it runs.
 */
package com.dorverix.ui;

final class AdRefreshRunnable implements Runnable {
	final ConversationListFragment fragment;

	AdRefreshRunnable(ConversationListFragment cab0) {
		fragment = cab0;
	}

	@Override
	public final void run() {
		fragment.setAdBean(fragment.adBean);
	}
}
