package com.dorverix.blocker;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;

import com.android.internal.telephony.SmsInbox;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;

/**
 * The details dialog's Restore: the blocked row goes into the inbox of its thread as it was stored
 * (sender, date, body, service centre, SIM), and once it is there it leaves the blocked list.
 */
final class RestoreMessageListener implements DialogInterface.OnClickListener {

	final BlockerActivity activity;
	private final ContentValues row;

	RestoreMessageListener(BlockerActivity blockerActivity, ContentValues blockedRow) {
		activity = blockerActivity;
		row = blockedRow;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String id = row.getAsString("_id");
		ContentValues values = new ContentValues(row);
		values.remove("_id");
		// "mode" is the blocker's own column (the caller's body), not one of the SMS table's.
		values.remove("mode");
		// A store without the sim_id column takes the message without it.
		ContentValues withoutSim = new ContentValues(values);
		withoutSim.remove("sim_id");
		Uri uri = SmsMmsDbManager.insertWithFallback(activity, SmsInbox.CONTENT_URI, values, withoutSim, 0);
		if (uri != null && BlockerDatabase.deleteMessage(id)) {
			Long threadId = row.getAsLong("thread_id");
			if (threadId != null) {
				Conversation.markThreadChanged(threadId);
			}
			activity.getContentResolver().notifyChange(BlockerActivity.CONTENT_URI, null);
		}
	}
}
