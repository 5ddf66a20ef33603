package com.dorverix.ui;

import android.view.View;

/** A tap on a message's picture opens its attachment (handler code 2), unless rows are being selected. */
final class ImageClickListener implements View.OnClickListener {
    private final MessageListItem item;
    private final MessageInfo message;

    ImageClickListener(MessageListItem item, MessageInfo message) {
        this.item = item;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (!item.handleSelectionClick()) {
            item.sendMessageToHandler(message, 2);
        }
    }
}
