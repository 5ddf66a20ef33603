/*
 * When a changed entry matches the item's message by id, clears that message's text and calls the
 * item's onRetryChanged(true); a null entry or null message is ignored.
 */
package com.dorverix.ui;

final class MessageChangeListener implements MessageInfoListener{
    	final MessageListItem item;
        MessageChangeListener(MessageListItem m) {
            item = m;
        }

        public final void onEntryChanged(MessageInfo entry) {
            if (entry != null && item.message != null && entry.getId() == item.message.getId()){
                item.message.setText(null);
                item.onRetryChanged(true);
            }
        }
    }
