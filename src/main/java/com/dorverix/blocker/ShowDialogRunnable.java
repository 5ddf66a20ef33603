package com.dorverix.blocker;

import android.app.ProgressDialog;

/**
 * Shows the held progress dialog each time it runs, and run does not use the stored activity.
 */
final class ShowDialogRunnable implements Runnable {

	final BlockerBlacklistActivity activity;
	private final ProgressDialog dialog;
	
	ShowDialogRunnable(BlockerBlacklistActivity blockerblacklistactivity, ProgressDialog progressdialog) {
		activity = blockerblacklistactivity;
		dialog = progressdialog;
	}

	@Override
	public final void run() {
		dialog.show();
	}
}
