/*
 * Gates logging on whether the app is debuggable. The flag is read lazily from the MmsApp instance
 * on the first call after that instance exists. logVerbose and logError write under the tag "hj"
 * only when the flag is set.
 */
package com.dorverix.sim.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorverix.MmsApp;

public final class DebugLog {
    private static boolean debugEnabled = false;
    private static boolean initialized = false;

    /**
     * Reads the debuggable flag once the app instance exists. Until then,
     * every call retries and logging stays off.
     */
    private static void initFlags() {
        if (!initialized && MmsApp.getInstance() != null) {
            // FLAG_DEBUGGABLE comes from the manifest, so release builds keep logging off.
            debugEnabled = (MmsApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            initialized = true;
        }
    }

    public static void traceDebug(String str) {
        initFlags();
        if (debugEnabled) {
        }
    }

    public static void traceInfo(String str) {
        initFlags();
        if (debugEnabled) {
        }
    }

    public static void logVerbose(String str) {
        initFlags();
        if (debugEnabled) {
            Log.v("hj", str);
        }
    }

    public static void logError(String str) {
        initFlags();
        if (debugEnabled) {
            Log.e("hj", str);
        }
    }

    public static void traceWarn(String str) {
        initFlags();
        if (debugEnabled) {
        }
    }
}
