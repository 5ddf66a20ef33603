/*
 * Holds the content URI for listing SMS conversations, with the standard BaseColumns row columns.
 */
package com.android.internal.telephony;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns for SMS conversation listing
 */
public final class Conversations implements BaseColumns {

    public static final Uri CONTENT_URI = Uri
            .parse("content://sms/conversations");

}
