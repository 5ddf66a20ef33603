/*
 * Waits for any draft save to finish before querying. While MessageThreads reports a draft being
 * saved, it reposts fragment.scrollRunnable a second later. Otherwise it starts the query with
 * token 1803.
 */
package com.dorverix.ui;

import android.util.Log;

import com.dorverix.MmsLog;
import com.dorverix.data.Conversation;
import com.dorverix.util.MessageThreads;

final class DraftCheckRunnable implements Runnable {
	final ConversationListFragment fragment;

	DraftCheckRunnable(ConversationListFragment cab0) {
		fragment = cab0;
	}

	@Override
	public final void run() {
		if (Log.isLoggable("Mms", Log.VERBOSE)) {
			MmsLog.logInfo("mDeleteObsoleteThreadsRunnable getSavingDraft(): " + MessageThreads.getInstance(0).isSavingDraft(), new Object[0]);
		}

		if (MessageThreads.getInstance(0).isSavingDraft()) {
			fragment.refreshHandler.postDelayed(fragment.scrollRunnable, 1000L);
		} else {
			Conversation.startQuery(fragment.queryHandler, 1803);
		}
	}
}
