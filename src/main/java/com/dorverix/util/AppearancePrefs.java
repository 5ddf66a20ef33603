/*
 * Reads appearance and sending preferences from the default shared preferences, each under its own
 * fixed key. The color getters return -2 when their key is unset, the bubble style and delay
 * default to 0, and hide icon defaults to false.
 */
package com.dorverix.util;

import android.content.Context;
import android.preference.PreferenceManager;

public final class AppearancePrefs {
    public static int getInboxTextColor(Context context) {
        // -2 is what callers get for any color that was never saved, so they must treat it as "no
        // color chosen".
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_inbox_ui_text_color", -2);
    }

    public static int getSentBubbleColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_conversation_ui_sent_bubble_color", -2);
    }

    public static int getSentTextColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_conversation_ui_sent_text_color", -2);
    }

    public static int getReceivedBubbleColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_conversation_ui_received_bubble_color", -2);
    }

    public static int getReceivedBubbleTextColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_conversation_ui_received_bubble_text_color", -2);
    }

    public static int getBubbleStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_appearance_conversation_ui_bubble_style", 0);
    }

    public static boolean isHideIconEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_private_hide_icon", false);
    }

    public static int getDelaySend(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_delay_send", 0);
    }

    public static void setDelaySend(Context context, int delay) {
        // commit writes synchronously on the calling thread, so a getDelaySend call made
        // afterwards already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_delay_send", delay).commit();
    }
}
