package com.android.internal.telephony;

import android.net.Uri;

/**
 * MmsInbox
 *
 * Constants for accessing the message table of the MMS inbox.
 *
 */
public final class MmsInbox implements MmsColumns {

    /**
     * The content:// style URL for the mms inbox content
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://mms/inbox");
}
