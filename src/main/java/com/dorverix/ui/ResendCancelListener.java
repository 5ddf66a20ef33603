/*
 * Whichever button is pressed, passes the item's message and the code 5 to the item's
 * sendMessageToHandler.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class ResendCancelListener implements DialogInterface.OnClickListener{

		ResendCancelListener(MessageListItem m)
        {
            item = m;
        }

        @Override
		public final void onClick(DialogInterface dialog, int which)
        {
        	item.sendMessageToHandler(item.message, 5);
        }

		final MessageListItem item;
}
