package com.dorverix;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;

/**
 * Whether the app may write messages: from KitKat on only the default SMS app can, so the list
 * offers its editing actions and the default-app prompt by this.
 */
public final class ExitPrivacyHelper {
    /**
     * Bumped when the theme changes, so list items reapply it (ConversationListItem compares it
     * with the version they were drawn with, which starts at 0).
     */
    public static int currentVersion = 1;

    /** True when this app is the default SMS app (always before KitKat). */
    public static boolean isPrivacyEnabled(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    /** The carrier's SMS-to-e-mail gateway number; none is configured for this app. */
    public static String getEmailGateway() {
        return null;
    }
}
