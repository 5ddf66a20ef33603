/*
 * List adapter that binds conversation rows from a cursor into ripple-wrapped conversation list
 * items. The constructor reads display preferences, theme and a default avatar once, and every
 * bind reuses those cached values. newView inflates a ripple layout, bindView builds a
 * Conversation from the current cursor row and hands it to both the layout and its child item, and
 * onMovedToScrapHeap unbinds items as the list recycles them. Content changes are forwarded to an
 * optional ChangeListener. refreshTitle loads the mute-list value passed to each row; until it is
 * called, rows receive null.
 */
package com.dorverix.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.theme.AvatarSettings;
import com.dorverix.theme.ThemeManager;
import com.dorverix.ui.ConversationListItem;
import com.dorverix.util.AppearancePrefs;
import com.dorverix.util.MessageUtils;

public final class ConversationCursorAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private boolean compactMode;
    private Context context;
    /**
     * The cursor given to the constructor; swapping cursors through CursorAdapter does not update
     * it, and onContentChanged checks only this one.
     */
    private Cursor cursor;
    private AvatarSettings avatarSource;
    /**
     * Value from AppearancePrefs.getInboxTextColor, passed to each item's setItemBackgroundColor.
     */
    private int displayFlags;
    private boolean expandedMode;
    private String fontSize;
    private ChangeListener listener;
    /**
     * Layout mode: 2 sets expandedMode and 3 sets compactMode; modes 1 to 3 also skip the
     * open-cursor check in onContentChanged.
     */
    private int mode;
    private String timeFormat;
    private Drawable defaultAvatar;
    /**
     * Mute-list string set by refreshTitle; null until that is called.
     */
    private String title;
    private final boolean inboxBackground;
    private final LayoutInflater inflater;

    public ConversationCursorAdapter(Context context, Cursor cursor, int mode) {
        super(context, cursor, false);
        this.compactMode = false;
        this.mode = 0;
        this.expandedMode = false;
        this.context = context;
        this.cursor = cursor;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
        this.compactMode = this.mode == 3;
        this.expandedMode = this.mode == 2;
        this.inboxBackground = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("inbox_ui_background", false);

        this.avatarSource = ThemeManager.getInstance(context.getApplicationContext());

        this.displayFlags = AppearancePrefs.getInboxTextColor(this.context);
        // Fields start null in a new instance, so these guards always load the values here.
        if (this.fontSize == null) {
            this.fontSize = PreferenceManager.getDefaultSharedPreferences(this.context).getString("font_size", "Normal");
        }

        if (this.timeFormat == null) {
            this.timeFormat = MessageUtils.getFontSetting(this.context);
        }

        if (this.defaultAvatar == null) {
            int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.lp_avatar);
            // A themed avatar needs the context to be an Activity, or the cast throws
            // ClassCastException; both branches scale to a square of the lp_avatar dimension.
            if (this.avatarSource.isActive()) {
                this.defaultAvatar = MessageUtils.scaleDrawable(this.avatarSource.loadDrawable("Drawable", "avatar", 0, (Activity) this.context), avatarSize, avatarSize);
            } else {
                this.defaultAvatar = MessageUtils.scaleDrawable(context.getResources().getDrawable(R.drawable.l_avatar_list), avatarSize, avatarSize);
            }
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Rows must be the ripple layouts that newView inflates; anything else is logged and left
        // unbound.
        if (!(view instanceof MaterialRippleLayout)) {
            Log.e("Mms", "Unexpected bound view: " + view);
        } else {
            MaterialRippleLayout layout = (MaterialRippleLayout) view;
            layout.setInboxBackground(this.inboxBackground);
            ConversationListItem item = (ConversationListItem) layout.getChildView();
            // Only the default mode unbinds before rebinding; compact and expanded modes bind over
            // the previous state.
            if (!this.compactMode && !this.expandedMode) {
                item.unbind();
            }

            // The default avatar goes in before binding, so a recycled row starts from the default
            // picture rather than the last conversation's.
            item.setAvatarDrawable(this.defaultAvatar);
            Conversation conversation = Conversation.from(context, cursor);
            // The layout gets the conversation before refreshState, so the refresh sees the new
            // row.
            layout.setConversation(conversation);
            layout.refreshState();
            item.setItemBackgroundColor(this.displayFlags);
            item.bindConversation(context, conversation);
            item.updateEmoticonIcon(this.title);
        }
    }

    public void refreshTitle() {
        this.title = MessageUtils.getMuteList(this.context);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.listener = changeListener;
    }

    @Override
    protected void onContentChanged() {
        // In any mode other than 1 to 3, a missing or closed constructor cursor suppresses the
        // notification; modes 1 to 3 always notify.
        if (this.mode != 1 && this.mode != 2 && this.mode != 3) {
            if (this.cursor == null || this.cursor.isClosed()) {
                return;
            }
        }

        if (this.listener != null) {
            this.listener.onChanged();
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself; the inflated root must
        // be a MaterialRippleLayout for bindView to bind it.
        return this.inflater.inflate(R.layout.material_ripple_layout_view, parent, false);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        ConversationListItem item;
        // Accepts either a bare list item or the ripple wrapper; any other view type throws
        // ClassCastException on the cast.
        if (view instanceof ConversationListItem) {
            item = (ConversationListItem) view;
        } else {
            item = (ConversationListItem) ((MaterialRippleLayout) view).getChildView();
        }
        item.unbind();
    }

    /**
     * Clears the checked flag row by row and stops at the first row without a conversation, leaving
     * later rows untouched.
     */
    public void markAllUnread() {
        int count = this.getCount();

        for (int position = 0; position < count; ++position) {
            // CursorAdapter.getItem returns the adapter's cursor moved to this position.
            Conversation conversation = Conversation.from(this.context, (Cursor) this.getItem(position));
            if (conversation == null) {
                break;
            }
            conversation.setChecked(false);
        }
    }
}
