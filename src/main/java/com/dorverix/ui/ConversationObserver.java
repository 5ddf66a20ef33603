/*
 * Throttles requeries on content changes: a change acts only while refreshPending is true.
 */
package com.dorverix.ui;

import android.database.ContentObserver;
import android.os.Handler;

final class ConversationObserver extends ContentObserver {
	final ConversationListFragment fragment;

	ConversationObserver(ConversationListFragment cab0, Handler handler0) {
		super(handler0);
		fragment = cab0;
	}

	@Override
	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		// Clears the flag and posts refreshRunnable after refreshDelay, so changes arriving in
		// between are ignored.
		if (fragment.refreshPending) {
			fragment.refreshPending = false;
			fragment.refreshHandler.postDelayed(fragment.refreshRunnable,
					fragment.refreshDelay);
			fragment.queryIfIdle();
		}
	}
}
