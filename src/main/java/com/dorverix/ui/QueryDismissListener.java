/*
 * Requeries the fragment's conversations when the delete confirmation dialog closes, whether
 * confirmed or not.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class QueryDismissListener implements DialogInterface.OnDismissListener {
	final ConversationQueryListener queryListener;

	QueryDismissListener(ConversationQueryListener cab0) {
		queryListener = cab0;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		queryListener.fragment.queryConversations();
	}

}
