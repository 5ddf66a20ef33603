/*
 * Click handler that passes false to the held activity's answer method, the opposite of
 * AcceptClickListener.
 */
package com.dorverix.ui;

import android.view.View;

final class RejectClickListener implements android.view.View.OnClickListener{

	final ConfirmRateLimitActivity activity;
	RejectClickListener(ConfirmRateLimitActivity confirmrateactivity){
	super();
	activity = confirmrateactivity;
	}

	public final void onClick(View view){
	activity.answer(false);
	}

}
