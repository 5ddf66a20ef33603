package com.vendor.lib.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;

import com.dorverix.emoji.EmojiPluginHelper;

/**
 * Formats a name or message snippet for display in the conversation list and the message bubbles.
 * Flag bit 1 (set in 4097 at all callers) puts the loaded emoji pictures (the plugin's or the
 * app's own, see EmojiPluginHelper) over the emoji characters; without pictures the text shows as
 * it is.
 */
public final class TextFormatter {
    private final Context context;
    private final CharSequence text;
    private final int flags;

    public TextFormatter(Context context, CharSequence text, int flags) {
        this.context = context;
        this.text = text;
        this.flags = flags;
    }

    public CharSequence format() {
        if (text == null) {
            return "";
        }
        if ((flags & 1) == 0 || context == null) {
            return text;
        }
        SpannableStringBuilder formatted = new SpannableStringBuilder(text);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics());
        EmojiPluginHelper.applyEmojis(context, formatted, size, 0, -1, false);
        return formatted;
    }
}
