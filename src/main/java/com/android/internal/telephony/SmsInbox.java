package com.android.internal.telephony;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class to handle sms from an inbox abstraction
 */
public final class SmsInbox implements BaseColumns {
    
    /**
     * The content:// style URL for this content
     */
    public static final Uri CONTENT_URI = Uri.parse("content://sms/inbox");

    /**
     * Stores a message in the inbox as read, without subject.
     *
     * @param context
     * @param address
     * @param msg
     * @return the uri of the inserted message, or null
     */

    public static Uri insertInboxMessage(Context context, String address, String msg,
            String subject, Long date, boolean read, int slotId, int subId) {
        // Goes through Sms.insertMessage, so insert failures come back as null rather than an
        // exception, and no thread id is set.
        Uri insertedUri = Sms.insertMessage(context, SmsInbox.CONTENT_URI, address, msg, 
                null, date,
                true, false, -1, 0);

        return insertedUri;
    }
}
