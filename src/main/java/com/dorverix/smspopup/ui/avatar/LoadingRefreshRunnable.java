/*
 * Advances the loading view by one frame, then invalidates it so the next draw shows that frame.
 */
package com.dorverix.smspopup.ui.avatar;

final class LoadingRefreshRunnable implements Runnable {
	final LoadingAnimationView view;

	LoadingRefreshRunnable(final LoadingAnimationView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.advanceFrame();
		view.invalidate();
	}
}
