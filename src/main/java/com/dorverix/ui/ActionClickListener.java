package com.dorverix.ui;

import android.view.View;

/** A tap on a row with an attachment button does what a tap on its message does. */
final class ActionClickListener implements View.OnClickListener {
    private final MessageListItem item;

    ActionClickListener(MessageListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        item.onClick(v);
    }
}
