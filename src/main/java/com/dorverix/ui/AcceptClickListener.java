/*
 * Click handler that passes true to the held activity's answer method; RejectClickListener is its
 * counterpart with false.
 */
package com.dorverix.ui;

import android.view.View;

final class AcceptClickListener implements android.view.View.OnClickListener{

	final ConfirmRateLimitActivity activity;

	AcceptClickListener(ConfirmRateLimitActivity confirmrateactivity){
	super();
	activity = confirmrateactivity;
	}

	public final void onClick(View view){
	activity.answer(true);
	}
}
