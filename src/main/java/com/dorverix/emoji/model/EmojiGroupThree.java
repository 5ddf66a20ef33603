/*
 * Builds 79 emojis, one per code point from U+1F345 through U+1F393.
 */
package com.dorverix.emoji.model;

/** Food and celebration: U+1F345..1F393. */
public final class EmojiGroupThree {
    public static final Emoji[] emojis = Emoji.ranges(0x1F345, 0x1F393);

    private EmojiGroupThree() {
    }
}
