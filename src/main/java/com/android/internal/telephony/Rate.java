package com.android.internal.telephony;

import android.net.Uri;
import android.provider.Telephony.Mms;

/**
 * Built from Mms.CONTENT_URI, so it follows any change to that base.
 */
public final class Rate {
    /**
     * The content:// style URL for rate tracking
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            Mms.CONTENT_URI, "rate");
}
