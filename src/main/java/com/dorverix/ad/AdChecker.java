package com.dorverix.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorverix.MmsApp;

/**
 * Keeps one ad from filling the list all day: each ad may be shown MAX_SHOWS_PER_DAY times a day.
 */
public final class AdChecker {
    static final int MAX_SHOWS_PER_DAY = 3;
    private static final String PREFS = "ad_checker";
    private static final String KEY_DAY = "day";

    public static boolean isAdBlocked(Context context, String id) {
        return counts(context).getInt(key(id, AdEvent.SHOW_COUNT), 0) >= MAX_SHOWS_PER_DAY;
    }

    public static void recordEvent(String id, AdEvent event) {
        SharedPreferences prefs = counts(MmsApp.getInstance());
        String key = key(id, event);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** Today's counts; on a new day the counts of the day before are dropped. */
    private static SharedPreferences counts(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long today = System.currentTimeMillis() / 86400000L;
        if (prefs.getLong(KEY_DAY, -1L) != today) {
            prefs.edit().clear().putLong(KEY_DAY, today).apply();
        }
        return prefs;
    }

    private static String key(String id, AdEvent event) {
        return event + ":" + id;
    }
}
