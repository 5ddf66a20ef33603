package com.dorverix.util;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;

/**
 * Keeps at most the limit's number of unlocked text messages in each thread of the phone's store.
 */
public final class SmsAutoDelete extends AutoDeleteStrategy {
    private static final Uri SMS = Uri.parse("content://sms");

    @Override
    public void deleteExcess(Context context, int limit) {
        for (long threadId : threadsOf(context, SMS)) {
            deleteBefore(context, threadId, limit, 0);
        }
    }

    @Override
    protected void deleteBefore(Context context, long threadId, int maxCount, int store) {
        trimThread(context, SMS, threadId, maxCount, store, "type <> ?",
                Integer.toString(Telephony.Sms.MESSAGE_TYPE_DRAFT));
    }

    @Override
    public int getMaxCount(Context context) {
        // The settings row stores the digits typed; an emptied row keeps the default.
        String limit = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_sms_delete_limit", "");
        return limit.isEmpty() ? 500 : Integer.parseInt(limit);
    }
}
