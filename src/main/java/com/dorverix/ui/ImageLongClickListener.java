package com.dorverix.ui;

import android.view.View;

/** A long press on a message's picture is a long press on its row. */
final class ImageLongClickListener implements View.OnLongClickListener {
    private final MessageListItem item;

    ImageLongClickListener(MessageListItem item) {
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        return item.performLongClick();
    }
}
