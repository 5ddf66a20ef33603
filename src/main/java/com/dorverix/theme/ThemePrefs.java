/*
 * Stores the current theme package and skin id as strings in the "SKIN_PREF_FILE" shared
 * preferences, which ThemeManager reads on each refresh. Mode 4 is Context.MODE_MULTI_PROCESS.
 */
package com.dorverix.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class ThemePrefs {
    public static void saveTheme(Context context, int i, String str) {
        // A null or empty package skips saving both values. Each value is committed separately and
        // synchronously.
        if (!TextUtils.isEmpty(str)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SKIN_PREF_FILE", 4);
            sharedPreferences.edit().putString("pref_current_package_key", str).commit();
            sharedPreferences.edit().putString("pref_key_theme_skin", String.valueOf(i)).commit();
        }
    }

    public static String getCurrentPackage(Context context, String str) {
        // Returns the given default when no package was saved, so passing null lets callers detect
        // that case.
        return context.getSharedPreferences("SKIN_PREF_FILE", 4).getString("pref_current_package_key", str);
    }

    public static String getThemeSkin(Context context, String str) {
        return context.getSharedPreferences("SKIN_PREF_FILE", 4).getString("pref_key_theme_skin", str);
    }
}
