package com.android.internal.telephony;

import android.net.Uri;

/**
 * The combined SMS and MMS provider: threads, canonical addresses, pending messages.
 */
public final class MmsSms {

    /**
     * The content:// style URL for this provider
     */
    public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/");
}
