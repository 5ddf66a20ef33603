/*
 * Calls rebuild on the given MessageThreads, on whichever thread runs it.
 */
package com.dorverix.util;

final class DelegateRunnable implements Runnable {
	final MessageThreads threads;

	DelegateRunnable(MessageThreads threads) {
		super();
		this.threads = threads;
	}

	@Override
	public final void run() {
		threads.rebuild();
	}
}
