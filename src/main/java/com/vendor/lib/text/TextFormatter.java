package com.vendor.lib.text;

import android.content.Context;

/**
 * Formats a name or message snippet for display in the conversation list. The flags (4097 at
 * both callers) select the smiley/emoji rendering, which the app has no image set for yet, so the
 * text is shown as it is.
 */
public final class TextFormatter {
    private final CharSequence text;

    public TextFormatter(Context context, CharSequence text, int flags) {
        this.text = text;
    }

    public CharSequence format() {
        return text == null ? "" : text;
    }
}
