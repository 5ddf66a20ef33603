/*
 * Runnable that gives the same false answer as RejectClickListener, but without needing a click.
 */
package com.dorverix.ui;

final class RejectRunnable implements Runnable{

	final ConfirmRateLimitActivity activity;

	RejectRunnable(ConfirmRateLimitActivity confirmrateactivity){
		super();
		activity = confirmrateactivity;
	}

	public final void run(){
		activity.answer(false);
	}
}
