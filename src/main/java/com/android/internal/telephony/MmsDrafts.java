package com.android.internal.telephony;

import android.net.Uri;

/**
 * MmsDrafts
 *
 * Constants for accessing the message table of the MMS drafts folder.
 *
 */
public final class MmsDrafts implements MmsColumns {
    /**
     * The content:// style URL for the mms drafts content
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://mms/drafts");
}
