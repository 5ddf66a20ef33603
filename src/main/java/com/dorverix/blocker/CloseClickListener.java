/*
 * Closes the blocked-messages screen by finishing the activity when the view is clicked.
 */
package com.dorverix.blocker;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final BlockerActivity activity;
	
	CloseClickListener(BlockerActivity blockerActivity) {
		activity = blockerActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
