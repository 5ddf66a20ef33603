/*
 * Presents the smiley view's emojiGroups as an expandable list, with one titled group per row of
 * the array and one child per entry in that row. Child text is built off the main thread: each
 * bind starts a SmileyTextLoadTask, which fills the cell's EmojiconTextView when it finishes.
 * Without the plugins, index 84 of a group shows a download prompt in place of an emoji, and
 * SmileyChildClickListener recognises that prompt by its content description.
 */
package com.dorverix.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.emoji.EmojiconTextView;
import com.dorverix.emoji.model.Emoji;

public final class SmileyExpandableAdapter extends BaseExpandableListAdapter {
    final SmileyView view;
    private final int downloadChildIndex = 84;
    private Context context;

    public SmileyExpandableAdapter(SmileyView smileyView, Context context) {
        this.view = smileyView;
        this.context = context;
    }

    private String getGroupTitle(int i) {
        // Exactly six groups selects the title array that includes the recent group; either array
        // must hold at least as many titles as there are groups, or the lookup throws.
        if (getGroupCount() == 6) {
            return this.view.getResources().getStringArray(R.array.emoji_group_titles_recent)[i];
        }
        return this.view.getResources().getStringArray(R.array.emoji_group_titles)[i];
    }

    private Emoji getEmoji(int groupPosition, int index) {
        return this.view.emojiGroups[groupPosition][index];
    }

    public final long getChildId(int groupPosition, int index) {
        return (long) index;
    }

    public final View getChildView(int groupPosition, int index, boolean isLastChild, View convertView, ViewGroup parent) {
        // Without the plugins installed, the last child is a download prompt
        if (!this.view.pluginsInstalled && index == 84) {
            convertView = this.view.inflater.inflate(R.layout.emoji_download_item, null);
            convertView.setContentDescription("download_view");
            TextView textView = (TextView) convertView.findViewById(R.id.emoji_download_text);
            if (textView != null) {
                textView.setText(Html.fromHtml(this.view.getResources().getString(R.string.emoji_download_prompt) + " <b>" + this.view.getResources().getString(R.string.emoji_download_action) + "</b>"));
            }
        } else {
            SmileyViewHolder holder;
            // A recycled view is reused only if it carries a SmileyViewHolder; the download prompt
            // has no tag, so it is never bound as an emoji cell.
            if (convertView == null || !(convertView.getTag() instanceof SmileyViewHolder)) {
                convertView = this.view.inflater.inflate(R.layout.emoji_child_item, parent, false);
                holder = new SmileyViewHolder(this.view, (byte) 0);
                holder.text = (EmojiconTextView) convertView.findViewById(R.id.emoji_text);
                convertView.setTag(holder);
            } else {
                holder = (SmileyViewHolder) convertView.getTag();
            }
            // Runs on the thread pool so several cells can load in parallel; the text appears only
            // once the task's onPostExecute sets it.
            new SmileyTextLoadTask(this.view, this.view.getContext(), holder.text, getEmoji(groupPosition, index), (byte) 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.valueOf(false)});
        }
        return convertView;
    }

    public final int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    public final int getChildTypeCount() {
        return 1;
    }

    public final int getChildrenCount(int groupPosition) {
        // Null entries still count as children; SmileyTextLoadTask leaves their text untouched.
        return this.view.emojiGroups[groupPosition].length;
    }

    public final long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are plain TextViews: the root of the group layout is cast to TextView when
        // the title is set.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.emoji_group_item, parent, false);
        }
        ((TextView) convertView).setText(getGroupTitle(groupPosition));
        return convertView;
    }

    public final int getGroupType(int groupPosition) {
        return 0;
    }

    public final int getGroupTypeCount() {
        return 1;
    }

    public final int getGroupCount() {
        return this.view.emojiGroups.length;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final boolean isChildSelectable(int groupPosition, int index) {
        return true;
    }

    public final Object getGroup(int groupPosition) {
        return getGroupTitle(groupPosition);
    }

    public final Object getChild(int groupPosition, int index) {
        return getEmoji(groupPosition, index);
    }
}
