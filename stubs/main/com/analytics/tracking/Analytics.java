// Stand-in for a third-party analytics SDK, which no registry serves: it records nothing (every method is empty).
package com.analytics.tracking;

import android.content.Context;

/** Event and page tracking; all calls are ignored. */
public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
