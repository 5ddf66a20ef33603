/*
 * Keeps the EmojiconTextView of one smiley cell; SmileyExpandableAdapter stores it as the cell's
 * tag so recycled cells can be reused.
 */
package com.dorverix.ui;

import com.dorverix.emoji.EmojiconTextView;

final class SmileyViewHolder {
    EmojiconTextView text;
    final SmileyView view;

    private SmileyViewHolder(SmileyView smileyView) {
        this.view = smileyView;
    }

    SmileyViewHolder(SmileyView smileyView, byte b) {
        this(smileyView);
    }
}
