/*
 * Contact-pick callbacks for the compose screen. A single contact URI, or an array of phone URIs,
 * is put into an intent tagged with pick purpose 16 and passed to startPickActivity after
 * prepareForPick. The message list is then restored after activity.scrollDelay by ReloadTask or
 * ContactsPickedReloadTask. Cancelling acts like the back key.
 */
package com.dorverix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dorverix.pick.ContactPickListener;

final class PickResultListener implements ContactPickListener
{

	@Override
	public void onTextPicked(String s)
	{
	}

	@Override
	public void onContactPicked(Uri s)
	{
	// The new Handler used below binds to the calling thread's looper, so these callbacks must run
	// on a thread that has one, such as the UI thread.
	ComposeMessageActivity.prepareForPick(activity);
	Intent intent = new Intent();
	intent.setData(s);
	intent.putExtra("com.dorverix.extra.pick_contact_for_what", 16);
	ComposeMessageActivity.startPickActivity(activity,intent);
	(new Handler()).postDelayed(new ReloadTask(this), activity.scrollDelay);
	}

	@Override
	public void onContactsPicked(Uri[] contact)
	{
		ComposeMessageActivity.prepareForPick(activity);
		Intent intent = new Intent();
		intent.putExtra("com.dorverix.extra.pick_contact_for_what", 16);
		intent.putExtra("com.dorverix.extra.PHONE_URIS", contact);
		ComposeMessageActivity.startPickActivity(activity,intent);
		(new Handler()).postDelayed(new ContactsPickedReloadTask(this), activity.scrollDelay);
	}

	@Override
	public void onCancelled()
	{
	activity.onBackPressed();
	}
	final ComposeMessageActivity activity;

	private PickResultListener(ComposeMessageActivity composemessageactivity)
	{
		super();
		activity = composemessageactivity;
	}

	/**
	 * Package-visible way into the private constructor; the byte value is not stored.
	 */
	PickResultListener(ComposeMessageActivity composemessageactivity, byte byte0)
	{
		this(composemessageactivity);
	}
}
