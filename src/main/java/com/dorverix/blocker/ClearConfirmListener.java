/*
 * When the clear dialog is confirmed, deletes every stored blocked message and then empties the
 * list by giving the adapter a null cursor.
 */
package com.dorverix.blocker;

import android.content.DialogInterface;

final class ClearConfirmListener implements DialogInterface.OnClickListener {

	final BlockerActivity activity;
	
	ClearConfirmListener(BlockerActivity blockerActivity) {
		activity = blockerActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		BlockerDatabase.deleteAllMessages();
		
		activity.adapter.changeCursor(null);
	}
}
