package com.dorverix.ui;

/**
 * Reloads the message list after several contacts are picked.
 */
final class ReloadTask2 implements Runnable
{
	public final void run()
	{
	listener.activity.restoreMessageList();
	}
	final PickResultListener listener;

	ReloadTask2(PickResultListener presultlistener)
	{
		listener = presultlistener;
	}
}
