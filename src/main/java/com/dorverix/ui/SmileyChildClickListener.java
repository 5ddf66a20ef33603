/*
 * Handles taps on smiley list children: a child marked "download_view" opens the app store for the
 * emoji plugins, and an emoji child inside a ComposeMessageActivity is passed to the activity and
 * then recorded as recent.
 */
package com.dorverix.ui;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorverix.util.MessageUtils;

final class SmileyChildClickListener implements ExpandableListView.OnChildClickListener {
    final SmileyView view;

    SmileyChildClickListener(SmileyView smileyView) {
        this.view = smileyView;
    }

    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        CharSequence contentDescription = view.getContentDescription();
        if (contentDescription != null) {
            // Children with any other content description are ignored; SmileyExpandableAdapter
            // sets this one on its download prompt.
            if (contentDescription.equals("download_view")) {
                MessageUtils.openAppStore(this.view.getContext(), "com.dorverix.emoji.plugins");
            }
        } else {
            Context c = this.view.getContext();
            if (c instanceof ComposeMessageActivity && this.view.emojiGroups != null) {
                // Both indexes are checked against the current emojiGroups, so a position outside
                // it does nothing.
                if (groupPosition < this.view.emojiGroups.length && childPosition < this.view.emojiGroups[groupPosition].length) {
                    ComposeMessageActivity composeMessageActivity = (ComposeMessageActivity) c;
                    EmojiEntry emoji = this.view.emojiGroups[groupPosition][childPosition];
                    if (emoji != null) {
                        composeMessageActivity.onEmojiSelected(emoji);
                        SmileyView.addRecentSmiley(this.view, emoji.code);
                    }
                }
            }
        }
        // Always true, so the list treats every child click as consumed.
        return true;
    }
}
