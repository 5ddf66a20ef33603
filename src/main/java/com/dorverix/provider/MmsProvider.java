package com.dorverix.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The private box's MMS (content://kk-mms/private/...): messages (all, a box: inbox, sent,
 * drafts, outbox, or one by id), a message's parts (<id>/part) and addresses (<id>/addr), and one
 * part (part/<id>) whose data is a file.
 */
public final class MmsProvider extends StoreProvider {
    /** Box names by msg_box. */
    private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

    /** The rows of a table that a uri names. */
    private static final class Target extends Rows {
        String table = "pdu";
        /** The message that new parts or addresses belong to. */
        String messageId;

        Target() {
            super(null);
        }
    }

    private static Target target(List<String> path) {
        Target t = new Target();
        int box = path.isEmpty() ? 0 : BOXES.indexOf(path.get(0));
        if (box > 0) {
            t.where = "msg_box = ?";
            t.args = new String[] {String.valueOf(box)};
            path = path.subList(1, path.size());
        }
        if (path.size() == 2 && "part".equals(path.get(0))) {
            t.table = "part";
            t.where = "_id = ?";
            t.args = new String[] {path.get(1)};
        } else if (path.size() == 1 && "part".equals(path.get(0))) {
            t.table = "part";
        } else if (path.size() == 2 && ("part".equals(path.get(1)) || "addr".equals(path.get(1)))) {
            t.table = path.get(1);
            t.messageId = path.get(0);
            t.where = ("part".equals(t.table) ? "mid" : "msg_id") + " = ?";
            t.args = new String[] {t.messageId};
        } else if (path.size() == 1) {
            t.where = and("_id = ?", t.where);
            t.args = t.args(new String[] {path.get(0)});
        } else if (!path.isEmpty()) {
            return null;
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target t = target(path(uri));
        if (t == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(t.table, projection,
                t.where(selection), t.args(selectionArgs),
                null, null, sortOrder != null ? sortOrder : "pdu".equals(t.table) ? "date DESC" : null);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        List<String> path = path(uri);
        Target t = target(path);
        if (t == null) {
            return null;
        }
        ContentValues values = new ContentValues(initial);
        SQLiteDatabase db = helper.getWritableDatabase();
        if ("pdu".equals(t.table)) {
            if (!path.isEmpty()) {
                if (path.size() > 1 || BOXES.indexOf(path.get(0)) <= 0) {
                    return null;
                }
                values.put("msg_box", BOXES.indexOf(path.get(0)));
            }
            if (!values.containsKey("date")) {
                values.put("date", System.currentTimeMillis() / 1000);
            }
            long id = db.insertOrThrow("pdu", null, values);
            Long threadId = values.getAsLong("thread_id");
            if (threadId != null) {
                SmsDatabaseHelper.updateThread(db, threadId);
            }
            Uri inserted = ContentUris.withAppendedId(uri, id);
            notifyChange(inserted);
            return inserted;
        }
        if (t.messageId == null) {
            return null;
        }
        values.put("part".equals(t.table) ? "mid" : "msg_id", t.messageId);
        long id = db.insertOrThrow(t.table, null, values);
        if ("addr".equals(t.table)) {
            return ContentUris.withAppendedId(uri, id);
        }
        updateThreadOf(db, t.messageId);
        Uri base = uri.buildUpon().path(uri.getPathSegments().get(0).equals("private") ? "private" : "").build();
        return ContentUris.withAppendedId(Uri.withAppendedPath(base, "part"), id);
    }

    /** Parts change the thread's attachment flag. */
    private static void updateThreadOf(SQLiteDatabase db, String messageId) {
        SmsDatabaseHelper.updateThreads(db, SmsDatabaseHelper.threadsOf(db, "pdu", "_id = ?", new String[] {messageId}));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(path(uri));
        if (t == null) {
            return 0;
        }
        String where = t.where(selection);
        String[] args = t.args(selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!"pdu".equals(t.table)) {
            return db.update(t.table, values, where, args);
        }
        int count = SmsDatabaseHelper.updateMessages(db, "pdu", values, where, args);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(path(uri));
        if (t == null) {
            return 0;
        }
        String where = t.where(selection);
        String[] args = t.args(selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        if ("part".equals(t.table)) {
            Set<Long> threads = SmsDatabaseHelper.threadsOf(db, "pdu",
                    "_id IN (SELECT mid FROM part" + (where == null ? "" : " WHERE " + where) + ")", args);
            int count = deleteParts(db, where, args);
            SmsDatabaseHelper.updateThreads(db, threads);
            return count;
        }
        if ("addr".equals(t.table)) {
            return db.delete("addr", where, args);
        }
        Set<Long> threads = SmsDatabaseHelper.threadsOf(db, "pdu", where, args);
        int count = deleteMessages(db, where, args);
        SmsDatabaseHelper.updateThreads(db, threads);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Deletes messages with their parts (and the parts' files) and addresses. */
    static int deleteMessages(SQLiteDatabase db, String where, String[] args) {
        String ids = "SELECT _id FROM pdu" + (where == null ? "" : " WHERE " + where);
        deleteParts(db, "mid IN (" + ids + ")", args);
        db.delete("addr", "msg_id IN (" + ids + ")", args);
        return db.delete("pdu", where, args);
    }

    private static int deleteParts(SQLiteDatabase db, String where, String[] args) {
        Cursor cursor = db.query("part", new String[] {"_data"}, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        } finally {
            cursor.close();
        }
        return db.delete("part", where, args);
    }

    /** A part's data: the file named in _data, made when the part is first written. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = target(path(uri));
        if (t == null || !"part".equals(t.table) || t.args.length == 0) {
            throw new FileNotFoundException(uri.toString());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("part", new String[] {"_data"}, "_id = ?", t.args, null, null, null);
        String data;
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            data = cursor.getString(0);
        } finally {
            cursor.close();
        }
        if (data == null) {
            data = new File(getContext().getDir("parts", 0), helper.getDatabaseName() + "_" + t.args[0]).getPath();
            ContentValues values = new ContentValues();
            values.put("_data", data);
            db.update("part", values, "_id = ?", t.args);
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
    }
}
