package com.android.internal.telephony;

import android.net.Uri;

/**
 * The conversation threads of a message store.
 */
public final class Threads {

    /**
     * The threads: content://mms-sms/conversations, one thread's messages under /<id>.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(MmsSms.CONTENT_URI, "conversations");
}
