package com.android.internal.telephony;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony.MmsSms;

/**
 * Built from MmsSms.CONTENT_URI, so it follows any change to that base.
 */
public final class Pending implements BaseColumns {
    /**
     * The content:// style URL for pending SMS/MMS messages
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            MmsSms.CONTENT_URI, "pending");

}
