package com.android.internal.telephony;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provides useful constants for the telephony carriers table.
 */
public final class Carriers implements BaseColumns {
    /**
     * Lives under the telephony authority, apart from the sms and mms authorities.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");
}
