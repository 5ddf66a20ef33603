/*
 * Builds an emoji's display text off the main thread and sets it on a target text view:
 * doInBackground wraps the emoji text in a SpannableStringBuilder and applies the plugin emojis to
 * it, and onPostExecute puts the result on the view.
 */
package com.dorverix.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.dorverix.emoji.EmojiPluginHelper;
import com.dorverix.emoji.EmojiconTextView;
import com.dorverix.emoji.model.Emoji;

public final class SmileyTextLoadTask extends AsyncTask {
    final SmileyView view;
    private Context context;
    private View targetView;
    private Emoji emoji;

    private SmileyTextLoadTask(SmileyView smileyView, Context c, View tv, Emoji e) {
        this.view = smileyView;
        this.context = c;
        this.targetView = tv;
        this.emoji = e;
    }

    SmileyTextLoadTask(SmileyView smileyView, Context c, View tv, Emoji emoji, byte b) {
        this(smileyView, c, tv, emoji);
    }

    protected final Object doInBackground(Object... params) {
        // A null emoji yields null, which onPostExecute skips, so the view's text stays as it was.
        if (this.emoji == null) {
            return null;
        }
        SpannableStringBuilder buf = new SpannableStringBuilder(this.emoji.getText());
        EmojiPluginHelper.applyEmojis(this.context, buf, 30, 0, -1, false);
        return buf;
    }

    protected final void onPostExecute(Object obj) {
        SpannableStringBuilder spannable = (SpannableStringBuilder) obj;
        super.onPostExecute(spannable);
        // onPostExecute runs on the main thread, where setting text is allowed; the target must be
        // an EmojiconTextView for the cast.
        if (spannable != null && this.targetView != null) {
            ((EmojiconTextView) this.targetView).setText(spannable);
        }
    }
}
