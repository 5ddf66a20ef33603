package com.dorverix.snapmessage;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.dorverix.R;

/**
 * Snap messages: pictures and videos sent as a web link by SMS. Holds the notice shown before the
 * first snap message and the flag of the drawer entry.
 */
public final class SnapMessageHelper {

    private SnapMessageHelper() {
    }

    /** The network notice is on until the user picks "don't show again". */
    public static boolean isSnapMessageEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_NET_MESSAGE_NOTICE", true);
    }

    /** True until the drawer entry has opened the notice once. */
    public static boolean hasSnapMessages(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_snap_message_navigation", true);
    }

    public static void consumeNavigationFlag(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_snap_message_navigation", false).apply();
    }

    /** Shows the network notice; its positive button opens the compose screen in snap mode. */
    public static void start(Context context, SnapMessageSource source) {
        new AlertDialog.Builder(context).setTitle(R.string.snap_message_title)
                .setMessage(R.string.snap_message_notice)
                .setPositiveButton(android.R.string.ok, new OpenComposeListener(context))
                .setNeutralButton(R.string.snap_message_dont_show, new DisableNetNoticeListener(context))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener())
                .show();
    }
}
