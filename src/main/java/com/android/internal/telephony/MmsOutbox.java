package com.android.internal.telephony;

import android.net.Uri;

/**
 * MmsOutbox
 *
 * Constants for accessing the message table of the MMS outbox.
 *
 */
public final class MmsOutbox implements MmsColumns {

    /**
     * The content:// style URL for the mms outbox content
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://mms/outbox");
}
