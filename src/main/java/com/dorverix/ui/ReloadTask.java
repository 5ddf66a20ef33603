/*
 * Posted with a delay by PickResultListener.onContactPicked; when run, restores the activity's
 * message list.
 */
package com.dorverix.ui;

final class ReloadTask
	implements Runnable
{

	public final void run()
	{
		listener.activity.restoreMessageList();
	}

	final PickResultListener listener;

	ReloadTask(PickResultListener presultlistener)
	{
		listener = presultlistener;
	}
}
