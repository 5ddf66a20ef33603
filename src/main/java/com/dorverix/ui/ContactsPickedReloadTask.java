/*
 * Posted with a delay by PickResultListener.onContactsPicked; when run, has the listener's
 * activity restore its message list.
 */
package com.dorverix.ui;

final class ContactsPickedReloadTask implements Runnable
{
	public final void run()
	{
	listener.activity.restoreMessageList();
	}
	final PickResultListener listener;

	ContactsPickedReloadTask(PickResultListener presultlistener)
	{
		listener = presultlistener;
	}
}
