package com.dorverix.blocker;

/**
 * Posted on the handler once loading ends, it adds the activity's selected contacts to the
 * blacklist.
 */
final class RefreshRunnable implements Runnable {

	final LoadDataRunnable task;
	
	RefreshRunnable(LoadDataRunnable loadDataRunnable) {
		task = loadDataRunnable;
	}

	@Override
	public final void run() {
		BlockerBlacklistActivity.addSelectedContacts(task.activity);
	}	
}
