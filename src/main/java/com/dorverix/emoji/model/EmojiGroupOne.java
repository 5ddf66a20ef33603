package com.dorverix.emoji.model;

/** Faces and people: U+1F600..1F64F, U+1F910..1F917. */
public final class EmojiGroupOne {
    public static final Emoji[] emojis = Emoji.ranges(0x1F600, 0x1F64F, 0x1F910, 0x1F917);

    private EmojiGroupOne() {
    }
}
