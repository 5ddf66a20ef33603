package com.android.internal.telephony;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dorverix.data.SmsMmsDbManager;

import java.util.Collections;
import java.util.Set;

/**
 * The conversation threads of a message store.
 */
public final class Threads {

    /**
     * The threads: content://mms-sms/conversations, one thread's messages under /<id>.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MmsSms.CONTENT_URI, "conversations");

    private static final Uri THREAD_ID_CONTENT_URI = Uri.withAppendedPath(MmsSms.CONTENT_URI, "threadID");

    /**
     * The thread of one address in the given store (0 the phone's, 1 the private box), created
     * when there is none.
     */
    public static long getOrCreateThreadId(Context context, String address, int store) {
        return getOrCreateThreadId(context, Collections.singleton(address), store);
    }

    /**
     * The thread of exactly these recipients in the given store, created when there is none.
     *
     * @throws IllegalArgumentException when the store gives no thread
     */
    public static long getOrCreateThreadId(Context context, Set<String> recipients, int store) {
        Uri.Builder builder = THREAD_ID_CONTENT_URI.buildUpon();
        for (String recipient : recipients) {
            if (Mms.isEmailAddress(recipient)) {
                recipient = Mms.extractAddrSpec(recipient);
            }
            builder.appendQueryParameter("recipient", recipient);
        }
        Cursor cursor = SmsMmsDbManager.query2(context, builder.build(), new String[] {"_id"},
                null, null, null, store);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        throw new IllegalArgumentException("Unable to find or allocate a thread ID.");
    }
}
