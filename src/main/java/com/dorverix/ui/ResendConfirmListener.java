/*
 * On any button, passes the item's message with code 4 to sendMessageToHandler, but only when that
 * message exists, is outgoing and is marked failed.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class ResendConfirmListener implements DialogInterface.OnClickListener{
		final MessageListItem item;
        ResendConfirmListener (MessageListItem m)
        {
            item = m;
        }

		@Override
		public final void onClick(DialogInterface dialog, int which)
        {
            if (item.message != null && item.message.isOutgoing() && item.message.isFailed())
                item.sendMessageToHandler(item.message, 4);
        }
}
