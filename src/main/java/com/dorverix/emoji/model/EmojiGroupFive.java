/*
 * Builds 93 emojis, one per code point from U+1F4A0 through U+1F4FC.
 */
package com.dorverix.emoji.model;

/** Objects: U+1F4A0..1F4FC. */
public final class EmojiGroupFive {
    public static final Emoji[] emojis = Emoji.ranges(0x1F4A0, 0x1F4FC);

    private EmojiGroupFive() {
    }
}
