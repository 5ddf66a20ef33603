/*
 * Holds a cell's title text and icon image views; the byte constructor only delegates to the
 * private one.
 */
package com.dorverix.ui;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    TextView title;
    ImageView icon;

    private ItemViewHolder() {
    }

    ItemViewHolder(byte b) {
        this();
    }
}
