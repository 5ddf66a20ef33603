package com.dorverix.blocker;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Parcelable;

import com.dorverix.data.ContactList;

/**
 * Converts the picked contact parcelables into the activity's selected contacts. It then cancels
 * the pending runnable and dismisses the progress dialog before posting a RefreshRunnable to add
 * the contacts to the blacklist.
 */
final class LoadDataRunnable implements Runnable {

	final BlockerBlacklistActivity activity;
	private final Handler handler;
	private final Runnable runnable;
	private final ProgressDialog dialog;
	private final Parcelable[] parcelables;
		
	LoadDataRunnable(BlockerBlacklistActivity blockerblacklistactivity, Handler handler1, 
			Runnable runnable1, ProgressDialog progressdialog, Parcelable aparcelable[]) {
		activity = blockerblacklistactivity;
		handler = handler1;
		runnable = runnable1;
		dialog = progressdialog;
		parcelables = aparcelable;
	}

	@Override
	public final void run() {
		try {
			activity.selectedContacts = ContactList.fromParcelables(parcelables);
		} finally {
			// These run in finally, so the dialog is handled even if conversion throws, although
			// the refresh is then not posted.
			handler.removeCallbacks(runnable);
			dialog.dismiss();
		}
		
		RefreshRunnable task = new RefreshRunnable(this);
		
		handler.post(task);
	}
}
