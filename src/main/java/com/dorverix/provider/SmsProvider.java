package com.dorverix.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The private box's SMS (content://kk-sms/private/...): all messages, a box (inbox, sent, draft,
 * outbox, failed, queued) or one message by id, and conversations/<thread id>.
 */
public final class SmsProvider extends StoreProvider {
    /** Box names by message type. */
    private static final List<String> BOXES =
            Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");

    /** The rows a uri names, as a selection with its arguments. */
    private static String[] filter(List<String> path) {
        String where = null;
        String[] args = new String[0];
        int i = 0;
        if (path.size() > 0 && BOXES.indexOf(path.get(0)) > 0) {
            where = "type = " + BOXES.indexOf(path.get(0));
            i = 1;
        } else if (path.size() > 1 && "conversations".equals(path.get(0))) {
            return new String[] {"thread_id = ?", path.get(1)};
        }
        if (path.size() > i) {
            where = SmsDatabaseHelper.and(where, "_id = ?");
            args = new String[] {path.get(i)};
        }
        String[] out = new String[args.length + 1];
        out[0] = where;
        System.arraycopy(args, 0, out, 1, args.length);
        return out;
    }

    private static String[] args(String[] selectionArgs, String[] filter) {
        return SmsDatabaseHelper.concat(selectionArgs, Arrays.copyOfRange(filter, 1, filter.length));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] filter = filter(path(uri));
        Cursor cursor = helper.getReadableDatabase().query("sms", projection,
                SmsDatabaseHelper.and(selection, filter[0]), args(selectionArgs, filter), null, null,
                sortOrder == null ? "date DESC" : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        List<String> path = path(uri);
        ContentValues values = new ContentValues(initial);
        if (path.size() == 1 && BOXES.indexOf(path.get(0)) > 0) {
            values.put("type", BOXES.indexOf(path.get(0)));
        } else if (!path.isEmpty()) {
            return null;
        }
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        Long threadId = values.getAsLong("thread_id");
        String address = values.getAsString("address");
        if ((threadId == null || threadId <= 0) && !TextUtils.isEmpty(address)) {
            threadId = SmsDatabaseHelper.getOrCreateThreadId(db, Collections.singletonList(address));
            values.put("thread_id", threadId);
        }
        long id = db.insertOrThrow("sms", null, values);
        if (threadId != null) {
            SmsDatabaseHelper.updateThread(db, threadId);
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        notifyChange(inserted);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] filter = filter(path(uri));
        String where = SmsDatabaseHelper.and(selection, filter[0]);
        String[] args = args(selectionArgs, filter);
        SQLiteDatabase db = helper.getWritableDatabase();
        Set<Long> threads = SmsDatabaseHelper.threadsOf(db, "sms", where, args);
        int count = db.update("sms", values, where, args);
        if (values.containsKey("thread_id")) {
            threads.add(values.getAsLong("thread_id"));
        }
        SmsDatabaseHelper.updateThreads(db, threads);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = path(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (path.size() == 2 && "conversations".equals(path.get(0)) && Long.parseLong(path.get(1)) < 0) {
            // thread -1: no message, only every thread brought up to date
            SmsDatabaseHelper.updateAllThreads(db);
            return 0;
        }
        String[] filter = filter(path);
        String where = SmsDatabaseHelper.and(selection, filter[0]);
        String[] args = args(selectionArgs, filter);
        Set<Long> threads = SmsDatabaseHelper.threadsOf(db, "sms", where, args);
        int count = db.delete("sms", where, args);
        SmsDatabaseHelper.updateThreads(db, threads);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
