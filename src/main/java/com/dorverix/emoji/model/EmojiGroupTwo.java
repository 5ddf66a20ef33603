package com.dorverix.emoji.model;

/** Animals and nature: U+1F400..1F43F, U+1F330..1F344. */
public final class EmojiGroupTwo {
    public static final Emoji[] emojis = Emoji.ranges(0x1F400, 0x1F43F, 0x1F330, 0x1F344);

    private EmojiGroupTwo() {
    }
}
