package com.dorverix.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.content.ContentValues;

import java.util.List;

/**
 * The private box's threads (content://kk-mms-sms/private/...): conversations (the threads, with
 * or without ?simple=true), conversations/<id> (the thread's SMS and MMS, with transport_type and
 * normalized_date), threadID?recipient=... (get or create), canonical-addresses,
 * canonical-address/<id> and locked[/<thread id>].
 */
public final class MmsSmsProvider extends StoreProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = path(uri);
        SQLiteDatabase db = helper.getReadableDatabase();
        String what = path.isEmpty() ? "" : path.get(0);
        Cursor cursor;
        if ("threadID".equals(what)) {
            List<String> recipients = uri.getQueryParameters("recipient");
            if (recipients.isEmpty()) {
                return null;
            }
            MatrixCursor ids = new MatrixCursor(new String[] {"_id"});
            ids.addRow(new Object[] {SmsDatabaseHelper.getOrCreateThreadId(helper.getWritableDatabase(), recipients)});
            return ids;
        } else if ("conversations".equals(what) && path.size() == 1) {
            cursor = db.query("threads", projection, selection, selectionArgs, null, null,
                    sortOrder == null ? "date DESC" : sortOrder);
        } else if ("conversations".equals(what) && path.size() == 2) {
            Rows thread = new Rows("thread_id = ?", path.get(1));
            cursor = db.query(SmsDatabaseHelper.MESSAGES, projection, thread.where(selection),
                    thread.args(selectionArgs), null, null, sortOrder);
        } else if ("canonical-addresses".equals(what)) {
            cursor = db.query("canonical_addresses", projection, selection, selectionArgs, null, null, sortOrder);
        } else if ("canonical-address".equals(what) && path.size() == 2) {
            cursor = db.query("canonical_addresses", projection, "_id = ?", new String[] {path.get(1)},
                    null, null, null);
        } else if ("locked".equals(what)) {
            // one row when some message (of the thread) is locked
            Rows locked = path.size() == 2 ? new Rows("locked = 1 AND thread_id = ?", path.get(1)) : new Rows("locked = 1");
            cursor = db.query(SmsDatabaseHelper.MESSAGES, new String[] {"_id"}, locked.where(selection),
                    locked.args(selectionArgs), null, null, null, "1");
        } else {
            return null;
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** As the phone's provider: a conversation is vnd.android-dir/mms-sms, which the compose screen views. */
    @Override
    public String getType(Uri uri) {
        List<String> path = path(uri);
        return path.size() == 2 && "conversations".equals(path.get(0)) ? "vnd.android-dir/mms-sms" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /** conversations/<id> updates the thread's messages, e.g. read = 1. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = path(uri);
        if (path.size() != 2 || !"conversations".equals(path.get(0))) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        Rows thread = new Rows("thread_id = ?", path.get(1));
        String where = thread.where(selection);
        String[] args = thread.args(selectionArgs);
        int count = db.update("sms", values, where, args) + db.update("pdu", values, where, args);
        SmsDatabaseHelper.updateThread(db, Long.parseLong(path.get(1)));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** conversations deletes the messages of every thread, conversations/<id> of one thread. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = path(uri);
        if (path.isEmpty() || !"conversations".equals(path.get(0)) || path.size() > 2) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        Rows thread = path.size() == 2 ? new Rows("thread_id = ?", path.get(1)) : new Rows(null);
        String where = thread.where(selection);
        String[] args = thread.args(selectionArgs);
        int count = db.delete("sms", where, args) + MmsProvider.deleteMessages(db, where, args);
        if (path.size() == 2) {
            SmsDatabaseHelper.updateThread(db, Long.parseLong(path.get(1)));
        } else {
            SmsDatabaseHelper.updateAllThreads(db);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
