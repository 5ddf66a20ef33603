package com.android.internal.telephony;

import android.net.Uri;

/**
 * MmsSent
 *
 * Constants for accessing the message table of the MMS sent folder.
 *
 */
public final class MmsSent implements MmsColumns {

    /**
     * The content:// style URL for the mms sent content
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://mms/sent");
}
