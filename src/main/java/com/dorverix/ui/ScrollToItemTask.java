/*
 * Posted by MessageMenuItemListener after a message is loaded for editing; when run, scrolls the
 * activity to the edited item.
 */
package com.dorverix.ui;

final class ScrollToItemTask
	implements Runnable
{

	public final void run()
	{
		menuListener.activity.scrollToEditedItem();
	}

	final MessageMenuItemListener menuListener;

	ScrollToItemTask(MessageMenuItemListener messagemenuitemlistener)
	{
		menuListener = messagemenuitemlistener;
	}
}
