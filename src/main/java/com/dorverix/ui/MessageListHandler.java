package com.dorverix.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

final class MessageListHandler extends Handler{
    	final MessageListItem item;
        MessageListHandler(MessageListItem m)
        {
            super();
            item = m;
        }

        /**
         * Any message, whatever its what, opens the message menu, but only while the item is not
         * recycled, its touch is still held, and it sits in ComposeMessageActivity.
         */
        public final void handleMessage(Message message){
            super.handleMessage(message);
            if (!item.recycled && !item.touchHandled){
                Context ctx = item.getContext();
                if (ctx instanceof ComposeMessageActivity)
                {
                    ComposeMessageActivity c = (ComposeMessageActivity)ctx;
                    c.showMessageMenu(item, item.itemPosition, item.getMessage());
                }
            }
        }
    }
