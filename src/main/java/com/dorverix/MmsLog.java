package com.dorverix;

import android.util.Log;

/**
 * The app's log tag "Mms"; the message is a format string when arguments are given.
 */
public final class MmsLog {
    public static void logInfo(String format, Object... args) {
        Log.i("Mms", args == null || args.length == 0 ? format : String.format(format, args));
    }
}
