package com.dorverix.emoji.model;

import com.dorverix.ui.EmojiEntry;

/**
 * One emoji of the smiley panel: its text (one code point), which is also the code kept in the
 * recent list.
 */
public class Emoji extends EmojiEntry {
    private Emoji(int codePoint) {
        code = new String(Character.toChars(codePoint));
    }

    public String getText() {
        return code;
    }

    /** The emojis of the code point ranges given as first, last pairs. */
    static Emoji[] ranges(int... bounds) {
        int count = 0;
        for (int i = 0; i < bounds.length; i += 2) {
            count += bounds[i + 1] - bounds[i] + 1;
        }
        Emoji[] emojis = new Emoji[count];
        int n = 0;
        for (int i = 0; i < bounds.length; i += 2) {
            for (int c = bounds[i]; c <= bounds[i + 1]; c++) {
                emojis[n++] = new Emoji(c);
            }
        }
        return emojis;
    }

    /** The emoji of the panel with that code, or null. */
    public static Emoji find(String code) {
        for (Emoji[] group : new Emoji[][] {EmojiGroupOne.emojis, EmojiGroupTwo.emojis,
                EmojiGroupThree.emojis, EmojiGroupFour.emojis, EmojiGroupFive.emojis}) {
            for (Emoji emoji : group) {
                if (emoji.code.equals(code)) {
                    return emoji;
                }
            }
        }
        return null;
    }
}
