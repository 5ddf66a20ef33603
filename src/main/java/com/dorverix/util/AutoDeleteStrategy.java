package com.dorverix.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dorverix.data.SmsMmsDbManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Per-type auto-delete rules with one lazily created instance each for MMS and SMS.
 */
public abstract class AutoDeleteStrategy {
    private static MmsAutoDelete mmsInstance;
    private static SmsAutoDelete smsInstance;

    public abstract void deleteExcess(Context context, int limit);

    protected abstract void deleteBefore(Context context, long id, int maxCount, int store);

    public abstract int getMaxCount(Context context);

    public static MmsAutoDelete getMmsInstance() {
        if (mmsInstance == null) {
            mmsInstance = new MmsAutoDelete();
        }
        return mmsInstance;
    }

    public static SmsAutoDelete getSmsInstance() {
        if (smsInstance == null) {
            smsInstance = new SmsAutoDelete();
        }
        return smsInstance;
    }

    /**
     * Does nothing unless the preference is on, which is off by default. Otherwise the type's own
     * max count is passed as the limit; id is a thread of the store (0 the phone's, 1 the private box).
     */
    public final void deleteIfEnabled(Context context, long id, int store) {
        if (isAutoDeleteEnabled(context)) {
            deleteBefore(context, id, getMaxCount(context), store);
        }
    }

    public static boolean isAutoDeleteEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_auto_delete", false);
    }

    /**
     * Deletes the store's thread's unlocked messages of the table past the newest keep ones. Only
     * the rows that match kept (with its args) are messages the rule counts and deletes: drafts
     * and notices waiting for download are not.
     */
    static void trimThread(Context context, Uri table, long threadId, int keep, int store,
            String kept, String... keptArgs) {
        String[] args = new String[keptArgs.length + 1];
        args[0] = Long.toString(threadId);
        System.arraycopy(keptArgs, 0, args, 1, keptArgs.length);
        Cursor cursor = SmsMmsDbManager.query2(context, table, new String[] {"_id"},
                "thread_id = ? AND locked = 0 AND " + kept, args, "date DESC, _id DESC", store);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToPosition(keep)) {
                do {
                    SmsMmsDbManager.delete2(context, Uri.withAppendedPath(table, cursor.getString(0)), null, null, store);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
    }

    /** The threads that have messages in the table. */
    static Set<Long> threadsOf(Context context, Uri table) {
        Set<Long> threads = new HashSet<Long>();
        Cursor cursor = context.getContentResolver().query(table, new String[] {"thread_id"},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    threads.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return threads;
    }
}
