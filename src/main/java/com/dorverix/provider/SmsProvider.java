/*
 * Serves the SMS rows of the private store through the ContentProvider calls. Each method turns
 * the uri path into a selection with rows and joins it with the caller's selection. Inserts find
 * or create a thread for the address. Every change then recomputes the affected threads in
 * SmsDatabaseHelper and, when rows changed, notifies observers of the uri and of the conversations
 * list.
 */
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

    /** The rows of a box, of one message (by id, in a box or not) or of a thread (conversations/<id>). */
    private static Rows rows(List<String> path) {
        // conversations/<id> selects by thread id; any other path falls through to box and id
        // parsing.
        if (path.size() == 2 && "conversations".equals(path.get(0))) {
            return new Rows("thread_id = ?", path.get(1));
        }
        Rows rows = new Rows(null);
        // indexOf gives -1 for an unknown segment and 0 for the empty name, so only 1 to 6 mark a
        // box; otherwise the first segment is taken as an id. E.g. inbox/12 gives "(_id = ?) AND
        // (type = ?)" with args "12", "1".
        int box = path.isEmpty() ? 0 : BOXES.indexOf(path.get(0));
        if (box > 0) {
            rows = new Rows("type = ?", String.valueOf(box));
            path = path.subList(1, path.size());
        }
        if (!path.isEmpty()) {
            rows.where = and("_id = ?", rows.where);
            // The id argument comes before the box argument, matching the order of the
            // placeholders just built.
            rows.args = rows.args(new String[] {path.get(0)});
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The caller's selection and its arguments come first in the combined where and args, so
        // the placeholders and values line up.
        Rows rows = rows(path(uri));
        Cursor cursor = helper.getReadableDatabase().query("sms", projection,
                rows.where(selection), rows.args(selectionArgs), null, null,
                sortOrder == null ? "date DESC" : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        List<String> path = path(uri);
        // Works on a copy, so the caller's values stay as they were.
        ContentValues values = new ContentValues(initial);
        // Only a bare box name is accepted, and it overrides any type in the values; any longer
        // path, or one that names no box, returns null without storing.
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
        // A thread is made only when there is an address and no positive thread id; with no
        // address and no thread id, the row is stored without a thread.
        if ((threadId == null || threadId <= 0) && !TextUtils.isEmpty(address)) {
            threadId = SmsDatabaseHelper.getOrCreateThreadId(db, Collections.singletonList(address));
            values.put("thread_id", threadId);
        }
        // insertOrThrow raises on failure, so no thread is recomputed for a row that was not
        // stored.
        long id = db.insertOrThrow("sms", null, values);
        if (threadId != null) {
            // Runs after the insert so the new message counts in the thread's count, date and
            // snippet.
            SmsDatabaseHelper.updateThread(db, threadId);
        }
        Uri inserted = ContentUris.withAppendedId(uri, id);
        notifyChange(inserted);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Rows rows = rows(path(uri));
        String where = rows.where(selection);
        String[] args = rows.args(selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = SmsDatabaseHelper.updateMessages(db, "sms", values, where, args);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = path(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Thread -1 asks for every thread to be refreshed, and nothing is deleted; a non-numeric
        // id here throws NumberFormatException.
        if (path.size() == 2 && "conversations".equals(path.get(0)) && Long.parseLong(path.get(1)) < 0) {
            // thread -1: no message, only every thread brought up to date
            SmsDatabaseHelper.updateAllThreads(db);
            return 0;
        }
        Rows rows = rows(path);
        String where = rows.where(selection);
        String[] args = rows.args(selectionArgs);
        // The threads are read before the delete because the rows are gone afterwards;
        // updateThreads then removes the threads that were emptied.
        Set<Long> threads = SmsDatabaseHelper.threadsOf(db, "sms", where, args);
        int count = db.delete("sms", where, args);
        SmsDatabaseHelper.updateThreads(db, threads);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
