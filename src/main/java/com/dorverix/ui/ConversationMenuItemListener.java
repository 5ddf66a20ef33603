/*
 * Menu click handler for one conversation entry. Item 12 views the entry's URI, and item 13 starts
 * a contact intent for its number and waits for a result with request code 108. Any other id
 * returns false, so the click is reported as not handled.
 */
package com.dorverix.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.dorverix.data.BlacklistEntry;

final class ConversationMenuItemListener
	implements android.view.MenuItem.OnMenuItemClickListener
{
	private final BlacklistEntry conversation;
	final ComposeMessageActivity activity;

	ConversationMenuItemListener(ComposeMessageActivity composemessageactivity, BlacklistEntry blacklistentry)
	{
		super();
		activity = composemessageactivity;
		conversation = blacklistentry;
	}

	@Override
    public final boolean onMenuItemClick(MenuItem menuitem)
	{
	boolean flag = true;
	switch(menuitem.getItemId()){
		case 12:
		Uri uri;
		Intent intent;
		uri = conversation.getUri();
		intent = new Intent("android.intent.action.VIEW", uri);
		// The viewer activity is cleared from the task the next time that task is reset.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		activity.startActivity(intent);
	break;

		case 13:
		// The intent is kept in activity.pendingIntent before it is started for a result.
		activity.pendingIntent = ConversationListFragment.createContactIntent(conversation.getNumber());
		activity.startActivityForResult(activity.pendingIntent, 108);
	break;

		default:
		flag = false;
	break;
	}
	return flag;
	}
}
