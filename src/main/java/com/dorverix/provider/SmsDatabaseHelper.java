/*
 * Creates the private store's SQLite tables from the column arrays and keeps the threads table in
 * step with the sms and pdu message rows. Providers share the one helper from getInstance. They
 * resolve or create a thread for a set of addresses through getOrCreateThreadId, which maps each
 * address to a canonical_addresses row. After changing messages they call updateMessages,
 * updateThread or updateThreads, so that each affected thread's count, date, snippet, read, error
 * and attachment values are recomputed. The MESSAGES union, built once when the class loads, lets
 * those recomputations read SMS and MMS rows as one table with a millisecond normalized_date.
 */
package com.dorverix.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.internal.telephony.Mms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The private box's message store (content://kk-sms, kk-mms and kk-mms-sms under /private/): the
 * tables of the phone's SMS/MMS provider, with its columns, and the thread bookkeeping that the
 * three providers share.
 */
public final class SmsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Holds one helper per process; only getInstance sets it, and that method is synchronized so
     * two first calls at once cannot build two helpers.
     */
    static SmsDatabaseHelper instance;

    /** SMS columns; sim_id holds the SIM slot on dual-SIM phones. */
    static final String[] SMS_COLUMNS = {
            "_id INTEGER PRIMARY KEY", "thread_id INTEGER", "address TEXT", "person INTEGER",
            "date INTEGER", "date_sent INTEGER DEFAULT 0", "protocol INTEGER",
            "read INTEGER DEFAULT 0", "status INTEGER DEFAULT -1", "type INTEGER",
            "reply_path_present INTEGER", "subject TEXT", "body TEXT", "service_center TEXT",
            "locked INTEGER DEFAULT 0", "error_code INTEGER DEFAULT 0", "seen INTEGER DEFAULT 0",
            "sim_id INTEGER DEFAULT 0"};

    /** MMS message (PDU header) columns; date is in seconds. */
    static final String[] PDU_COLUMNS = {
            "_id INTEGER PRIMARY KEY", "thread_id INTEGER", "date INTEGER",
            "date_sent INTEGER DEFAULT 0", "msg_box INTEGER", "read INTEGER DEFAULT 0",
            "seen INTEGER DEFAULT 0", "m_id TEXT", "sub TEXT", "sub_cs INTEGER", "ct_t TEXT",
            "ct_l TEXT", "exp INTEGER", "m_cls TEXT", "m_type INTEGER", "v INTEGER",
            "m_size INTEGER", "pri INTEGER", "rr INTEGER", "rpt_a INTEGER", "resp_st INTEGER",
            "st INTEGER", "tr_id TEXT", "retr_st INTEGER", "retr_txt TEXT", "retr_txt_cs INTEGER",
            "read_status INTEGER", "ct_cls INTEGER", "resp_txt TEXT", "d_tm INTEGER",
            "d_rpt INTEGER", "locked INTEGER DEFAULT 0", "sim_id INTEGER DEFAULT 0",
            "text_only INTEGER DEFAULT 0"};

    /**
     * MMS part rows; mid ties a part to its pdu _id, and ct, the content type, decides
     * has_attachment in updateThread.
     */
    static final String[] PART_COLUMNS = {
            "_id INTEGER PRIMARY KEY", "mid INTEGER", "seq INTEGER DEFAULT 0", "ct TEXT",
            "name TEXT", "chset INTEGER", "cd TEXT", "fn TEXT", "cid TEXT", "cl TEXT",
            "ctt_s INTEGER", "ctt_t TEXT", "_data TEXT", "text TEXT"};

    /**
     * Address rows of an MMS, tied to its pdu _id through msg_id.
     */
    static final String[] ADDR_COLUMNS = {
            "_id INTEGER PRIMARY KEY", "msg_id INTEGER", "contact_id INTEGER", "address TEXT",
            "type INTEGER", "charset INTEGER"};

    /**
     * One row per conversation; recipient_ids is the space-separated, ascending list of
     * canonical_addresses ids that getOrCreateThreadId matches on, and updateThread rewrites the
     * other columns.
     */
    static final String[] THREAD_COLUMNS = {
            "_id INTEGER PRIMARY KEY", "date INTEGER DEFAULT 0", "message_count INTEGER DEFAULT 0",
            "recipient_ids TEXT", "snippet TEXT", "snippet_cs INTEGER DEFAULT 0",
            "read INTEGER DEFAULT 1", "type INTEGER DEFAULT 0", "error INTEGER DEFAULT 0",
            "has_attachment INTEGER DEFAULT 0"};

    /**
     * The messages of all threads, SMS and MMS in one table, as content://mms-sms/conversations/<id> shows them;
     * err_type (the error of a pending send) is NULL, as no pending messages are kept.
     */
    static final String MESSAGES;

    static {
        // The TreeSet holds each column name of both tables once, sorted, so both SELECTs list the
        // same names in the same order; UNION ALL pairs columns by position, not by name.
        Set<String> names = new TreeSet<String>();
        names.addAll(names(SMS_COLUMNS));
        names.addAll(names(PDU_COLUMNS));
        // The sms side keeps date in milliseconds and the mms side multiplies its seconds by 1000,
        // so normalized_date orders both kinds on one scale; e.g. a pdu date of 1000 becomes
        // 1000000.
        MESSAGES = "(SELECT 'sms' AS transport_type, date AS normalized_date, NULL AS err_type, " + select(names, SMS_COLUMNS)
                + " FROM sms UNION ALL SELECT 'mms', date * 1000, NULL, " + select(names, PDU_COLUMNS)
                + " FROM pdu)";
    }

    SmsDatabaseHelper(Context context, String name) {
        // Version 1 with the default cursor factory; onUpgrade does nothing, so raising this
        // number would leave existing tables as they are.
        super(context, name, null, 1);
    }

    public static synchronized SmsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The singleton outlives any activity, so it keeps the application context; the
            // database file name is fixed.
            instance = new SmsDatabaseHelper(context.getApplicationContext(), "mmssms_private.db");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; each table takes its columns straight
        // from the arrays above.
        create(db, "sms", SMS_COLUMNS);
        create(db, "pdu", PDU_COLUMNS);
        create(db, "part", PART_COLUMNS);
        create(db, "addr", ADDR_COLUMNS);
        create(db, "threads", THREAD_COLUMNS);
        // Maps each distinct address to the id that threads.recipient_ids lists.
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void create(SQLiteDatabase db, String table, String[] columns) {
        // E.g. "addr" with ADDR_COLUMNS gives CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id
        // INTEGER, ...).
        db.execSQL("CREATE TABLE " + table + " (" + TextUtils.join(", ", columns) + ")");
    }

    private static List<String> names(String[] columns) {
        List<String> names = new ArrayList<String>();
        for (String column : columns) {
            // The name is the text before the first space, so every definition needs a space after
            // the name; without one, indexOf returns -1 and substring throws.
            names.add(column.substring(0, column.indexOf(' ')));
        }
        return names;
    }

    /** Every name in order, NULL where the table lacks it, so both sides of the union line up. */
    private static String select(Collection<String> all, String[] columns) {
        List<String> own = names(columns);
        List<String> out = new ArrayList<String>();
        for (String name : all) {
            // E.g. for sms, body is kept while m_id becomes NULL AS m_id; for pdu it is the other
            // way round.
            out.add(own.contains(name) ? name : "NULL AS " + name);
        }
        return TextUtils.join(", ", out);
    }

    /**
     * The thread whose recipients are exactly these addresses, created with their canonical
     * addresses when there is none.
     */
    static long getOrCreateThreadId(SQLiteDatabase db, List<String> addresses) {
        // One transaction covers the canonical lookups and inserts and the thread insert, so a
        // failure part way through also rolls back canonical rows added in this call.
        db.beginTransaction();
        try {
            // Sorting and dropping repeats makes the key independent of address order; addresses
            // that map to ids 7, 3 and 7 give "3 7".
            Set<Long> ids = new TreeSet<Long>();
            for (String address : addresses) {
                ids.add(getOrCreateCanonicalId(db, address));
            }
            String recipientIds = TextUtils.join(" ", ids);
            // IFNULL turns "no matching thread" into 0, which the next check takes as none found.
            long threadId = DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL(MAX(_id), 0) FROM threads WHERE recipient_ids = ?",
                    new String[] {recipientIds});
            if (threadId == 0) {
                ContentValues values = new ContentValues();
                values.put("recipient_ids", recipientIds);
                values.put("date", System.currentTimeMillis());
                // The new thread gets the current time as its date; count and snippet are filled
                // when the caller runs updateThread after storing the message.
                threadId = db.insert("threads", null, values);
            }
            db.setTransactionSuccessful();
            return threadId;
        } finally {
            db.endTransaction();
        }
    }

    private static long getOrCreateCanonicalId(SQLiteDatabase db, String address) {
        // Email addresses match case-insensitively; other addresses go through Android SQLite's
        // PHONE_NUMBERS_EQUAL, so numbers written differently for one phone share a row.
        boolean email = Mms.isEmailAddress(address);
        Cursor cursor = db.query("canonical_addresses", new String[] {"_id"},
                email ? "address = ? COLLATE NOCASE" : "PHONE_NUMBERS_EQUAL(address, ?)",
                new String[] {address}, null, null, "_id");
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        // With no match a new canonical row is added, and its rowid becomes the id.
        return db.insert("canonical_addresses", null, values);
    }

    /** The thread ids of the rows of a message table that a selection picks. */
    static Set<Long> threadsOf(SQLiteDatabase db, String table, String selection, String[] args) {
        Set<Long> threads = new HashSet<Long>();
        // Distinct thread ids of the selected rows, read before any change so callers know which
        // threads the rows were in.
        Cursor cursor = db.query(true, table, new String[] {"thread_id"}, selection, args,
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                threads.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return threads;
    }

    /** Updates rows of a message table and recomputes the threads they were in and move to. */
    static int updateMessages(SQLiteDatabase db, String table, ContentValues values, String selection, String[] args) {
        // The threads are read before the update, because afterwards the selection may no longer
        // match and the rows may sit in another thread.
        Set<Long> threads = threadsOf(db, table, selection, args);
        int count = db.update(table, values, selection, args);
        if (values.containsKey("thread_id")) {
            // When rows move to another thread, that thread is recomputed too.
            threads.add(values.getAsLong("thread_id"));
        }
        updateThreads(db, threads);
        return count;
    }

    /**
     * Recomputes a thread from its messages: count (drafts left out), the newest message's date
     * and snippet, read (no unread message), failed sends and attachments. A thread left without
     * messages is deleted.
     */
    static void updateThread(SQLiteDatabase db, long threadId) {
        String[] id = {Long.toString(threadId)};
        // Counts raw rows in both tables, drafts included, so a thread that holds only drafts is
        // kept.
        long all = DatabaseUtils.longForQuery(db, "SELECT (SELECT COUNT(*) FROM sms WHERE thread_id = ?)"
                + " + (SELECT COUNT(*) FROM pdu WHERE thread_id = ?)", new String[] {id[0], id[0]});
        if (all == 0) {
            db.delete("threads", "_id = ?", id);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("message_count", DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM " + MESSAGES + " WHERE thread_id = ? AND IFNULL(type, msg_box) != 3", id));
        // Takes the newest row by normalized date, with ties going to the higher _id; for MMS,
        // body is NULL, so the subject and its sub_cs charset become the snippet.
        Cursor newest = db.rawQuery("SELECT normalized_date, IFNULL(body, sub), sub_cs FROM " + MESSAGES
                + " WHERE thread_id = ? ORDER BY normalized_date DESC, _id DESC LIMIT 1", id);
        try {
            if (newest.moveToFirst()) {
                values.put("date", newest.getLong(0));
                values.put("snippet", newest.getString(1));
                values.put("snippet_cs", newest.getInt(2));
            }
        } finally {
            newest.close();
        }
        values.put("read", DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM " + MESSAGES + " WHERE thread_id = ? AND read = 0", id) == 0 ? 1 : 0);
        values.put("error", DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM sms WHERE thread_id = ? AND type = 5", id));
        // Set when any part of the thread's MMS has a content type other than plain text or SMIL.
        values.put("has_attachment", DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM part"
                + " WHERE mid IN (SELECT _id FROM pdu WHERE thread_id = ?)"
                + " AND ct NOT IN ('text/plain', 'application/smil')", id) > 0 ? 1 : 0);
        // If the newest-row cursor was empty, date and snippet keep their old values.
        db.update("threads", values, "_id = ?", id);
    }

    static void updateAllThreads(SQLiteDatabase db) {
        // Recomputes every thread row, deleting those left without messages.
        Cursor cursor = db.query("threads", new String[] {"_id"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                updateThread(db, cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
    }

    static void updateThreads(SQLiteDatabase db, Collection<Long> threadIds) {
        // Each entry is recomputed once; a Set passed in means no thread is done twice.
        for (Long threadId : threadIds) {
            updateThread(db, threadId);
        }
    }
}
