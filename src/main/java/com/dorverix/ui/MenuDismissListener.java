/*
 * Clears fragment.isBusy when a long-press context menu closes.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class MenuDismissListener implements DialogInterface.OnDismissListener {
	final ConversationLongClickListener listener;

	MenuDismissListener(ConversationLongClickListener cab0) {
		listener = cab0;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		listener.fragment.isBusy = false;
	}
}
