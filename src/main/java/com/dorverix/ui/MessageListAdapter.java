/*
 * Binds thread rows to MessageListItem views. Each bindView reads the transport type and id from
 * cursor columns 0 and 1 and gets a MessageInfo through an LRU cache keyed by both, building one
 * from the cursor on a miss. The cache is emptied whenever the cursor or its content changes.
 * Selected ids and the selection mode together decide which rows are highlighted.
 */
package com.dorverix.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.dorverix.R;

import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * The rows of a thread: a cursor of content://mms-sms/conversations/<thread> with the columns
 * of BubbleResources.projection, each shown by a MessageListItem. Rows are cached by
 * transport type and id until the cursor changes.
 */
public class MessageListAdapter extends CursorAdapter {
    /**
     * At most 50 entries; the least recently used entry is dropped first, and a dropped row is
     * simply rebuilt from the cursor on its next bind.
     */
    private final LruCache<String, MessageInfo> cache = new LruCache<String, MessageInfo>(50);
    private final HashSet<Long> selectedIds = new HashSet<Long>();
    private final LayoutInflater inflater;
    private final int dbSrc;
    private final Pattern highlight;
    private Handler handler;
    private AvatarCallback avatarCallback;
    private boolean selectionMode;
    private boolean groupMode;

    public MessageListAdapter(Context context, Cursor cursor, int dbSrc, Pattern highlight) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes changes to the cursor's data call onContentChanged,
        // which empties the cache below.
        super(context, cursor, FLAG_REGISTER_CONTENT_OBSERVER);
        inflater = LayoutInflater.from(context);
        this.dbSrc = dbSrc;
        this.highlight = highlight;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setAvatarCallback(AvatarCallback callback) {
        avatarCallback = callback;
    }

    /** The row's message, read from the cursor at its current position unless cached. */
    public MessageInfo getCachedMessageItem(String type, long id, Cursor cursor) {
        // For example, type "sms" and id 12 give "sms12", while an MMS with the same id gives
        // "mms12", so the two tables never share an entry.
        String key = type + id;
        MessageInfo item = cache.get(key);
        // On a miss with a null cursor this returns null rather than building an entry.
        if (item == null && cursor != null) {
            item = new MessageInfo(mContext, type, cursor, dbSrc, highlight);
            // The position is taken when the entry is built, so it stays correct only until the
            // cursor changes, which is why those changes evict everything.
            item.position = cursor.getPosition();
            cache.put(key, item);
        }
        return item;
    }

    @Override
    protected void onContentChanged() {
        // Each entry holds values read once from its row, so all of them are stale after a change;
        // evicting before super re-reads the data lets the next binds build fresh entries.
        cache.evictAll();
        super.onContentChanged();
    }

    @Override
    public void changeCursor(Cursor cursor) {
        cache.evictAll();
        super.changeCursor(cursor);
    }

    public void setSelectionMode(boolean on) {
        selectionMode = on;
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    public void addSelectedId(long id) {
        selectedIds.add(id);
    }

    public void removeSelectedId(long id) {
        selectedIds.remove(id);
    }

    /** With several recipients each received row names its sender. */
    public void setGroupMode(boolean on) {
        groupMode = on;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        MessageListItem row = (MessageListItem) inflater.inflate(R.layout.message_list_item, parent, false);
        // The font size and font chosen in the appearance settings.
        row.applyFonts(PreferenceManager.getDefaultSharedPreferences(context).getString("font_size", "Normal"));
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MessageInfo item = getCachedMessageItem(cursor.getString(0), cursor.getLong(1), cursor);
        MessageListItem row = (MessageListItem) view;
        row.setHandler(handler);
        row.setAvatarCallback(avatarCallback);
        row.bindMessage(item, groupMode, cursor.getPosition());
        // Ids are kept even when selection mode is off, but a row is only highlighted while the
        // mode is on.
        row.setHighlighted(selectionMode && selectedIds.contains(item.msgId));
    }
}
