/*
 * Supplies the widget's list rows from a cursor over the phone store's conversations, sorted by
 * date descending. onCreate registers an observer that, on any change under the conversations uri
 * or below it, tells the widget manager that this widget's list data changed; the host then calls
 * onDataSetChanged, which queries again and swaps the cursor. Each use of the cursor, including
 * the swap and the close in onDestroy, happens under MmsWidgetService.lock, so a reload never
 * closes a cursor while a row is being read from it.
 */
package com.dorverix.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dorverix.R;
import com.dorverix.data.Contact;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;

import java.text.DateFormat;

/**
 * The widget's rows: the phone store's conversations, newest first, each with its names, snippet,
 * date and an unread mark. A tap fills the thread id into the provider's ACTION_VIEW template.
 * While the widget is bound, a change in the store (an incoming message) asks it to reload.
 */
public class MmsWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations");
    /**
     * Index in the projection of the column read as the read flag; a value of 0 marks the row
     * unread.
     */
    private static final int READ = 5;

    private final Context context;
    private final int appWidgetId;
    private Cursor cursor;
    /**
     * It only asks for a reload and reads no cursor itself.
     */
    private final ContentObserver observer = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_listview);
        }
    };

    public MmsWidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Without the extra, the id is INVALID_APPWIDGET_ID.
        appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
        context.getContentResolver().registerContentObserver(THREADS_URI, true, observer);
    }

    @Override
    public void onDataSetChanged() {
        // The query runs before the lock is taken, so it does not block getCount or getViewAt;
        // only the swap and the close of the old cursor are locked.
        Cursor threads = SmsMmsDbManager.query2(context, Conversation.CONTENT_URI,
                Conversation.CONVERSATION_PROJECTION, null, null, "date DESC", 0);
        synchronized (MmsWidgetService.lock) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = threads;
        }
    }

    @Override
    public void onDestroy() {
        context.getContentResolver().unregisterContentObserver(observer);
        synchronized (MmsWidgetService.lock) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    @Override
    public int getCount() {
        synchronized (MmsWidgetService.lock) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Conversation conversation;
        boolean unread;
        synchronized (MmsWidgetService.lock) {
            // Returns null when there is no cursor or the position is past its end, e.g. after a
            // reload made the list shorter.
            if (cursor == null || !cursor.moveToPosition(position)) {
                return null;
            }
            // The conversation and its unread flag are read while locked; the rest of the row is
            // built from them after the lock is released.
            conversation = Conversation.from(context, cursor);
            unread = cursor.getInt(READ) == 0;
        }
        // The list is built off the main thread, so contact names may be looked up here.
        for (Contact contact : conversation.getRecipients()) {
            Contact.get(contact.getNumber(), true);
        }
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_conversation_item);
        row.setTextViewText(R.id.widget_conversation_name, conversation.getRecipients().formatNames(", "));
        row.setTextViewText(R.id.widget_conversation_snippet, conversation.getSnippet());
        // A date on the current day shows as a short time, any other as a short date.
        row.setTextViewText(R.id.widget_conversation_date, DateUtils.formatSameDayTime(conversation.getDate(),
                System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
        row.setViewVisibility(R.id.widget_conversation_unread, unread ? View.VISIBLE : View.GONE);
        // The fill-in intent carries only thread_id, which is merged into the provider's template
        // when the row is tapped.
        row.setOnClickFillInIntent(R.id.widget_conversation, new Intent().putExtra("thread_id", conversation.getThreadId()));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        synchronized (MmsWidgetService.lock) {
            // Column 0 of the row is the id; when the row cannot be reached, the position itself
            // is returned.
            return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(0) : position;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
