package com.dorverix.util;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;

/**
 * Keeps at most the limit's number of unlocked multimedia messages in each thread of the phone's store.
 */
public final class MmsAutoDelete extends AutoDeleteStrategy {
    private static final Uri MMS = Uri.parse("content://mms");

    @Override
    public void deleteExcess(Context context, int limit) {
        for (long threadId : threadsOf(context, MMS)) {
            deleteBefore(context, threadId, limit, 0);
        }
    }

    @Override
    protected void deleteBefore(Context context, long threadId, int maxCount, int store) {
        // 130: an m-notification-ind, a message not downloaded yet.
        trimThread(context, MMS, threadId, maxCount, store, "m_type <> ? AND msg_box <> ?", "130",
                Integer.toString(Telephony.Mms.MESSAGE_BOX_DRAFTS));
    }

    @Override
    public int getMaxCount(Context context) {
        // The settings row stores the digits typed; an emptied row keeps the default.
        String limit = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_mms_delete_limit", "");
        return limit.isEmpty() ? 50 : Integer.parseInt(limit);
    }
}
