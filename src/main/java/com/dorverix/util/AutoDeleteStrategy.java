package com.dorverix.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Per-type auto-delete rules with one lazily created instance each for MMS and SMS.
 */
public abstract class AutoDeleteStrategy {
    private static MmsAutoDelete mmsInstance;
    private static SmsAutoDelete smsInstance;

    public abstract void deleteExcess(Context context, int limit);

    protected abstract void deleteBefore(Context context, long id, int maxCount);

    public abstract int getMaxCount(Context context);

    public static MmsAutoDelete getMmsInstance() {
        if (mmsInstance == null) {
            mmsInstance = new MmsAutoDelete();
        }
        return mmsInstance;
    }

    public static SmsAutoDelete getSmsInstance() {
        if (smsInstance == null) {
            smsInstance = new SmsAutoDelete();
        }
        return smsInstance;
    }

    /**
     * Does nothing unless the preference is on, which is off by default. Otherwise the type's own
     * max count is passed as the limit.
     */
    public final void deleteIfEnabled(Context context, long id) {
        if (isAutoDeleteEnabled(context)) {
            deleteBefore(context, id, getMaxCount(context));
        }
    }

    public static boolean isAutoDeleteEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_auto_delete", false);
    }
}
