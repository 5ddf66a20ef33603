/*
 * Builds 70 emojis, one per code point from U+1F680 through U+1F6C5.
 */
package com.dorverix.emoji.model;

/** Travel and places: U+1F680..1F6C5. */
public final class EmojiGroupFour {
    public static final Emoji[] emojis = Emoji.ranges(0x1F680, 0x1F6C5);

    private EmojiGroupFour() {
    }
}
