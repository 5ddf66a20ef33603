package com.android.internal.telephony;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class to handle sms to an outbox abstraction
 */
public final class SmsOutbox implements BaseColumns {

    /**
     * The content:// style URL for this content
     */
    public static final Uri CONTENT_URI = Uri.parse("content://sms/outbox");

}
