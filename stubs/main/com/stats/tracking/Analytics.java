// Stand-in for a third-party analytics SDK, which no registry serves: it records nothing (every method is empty).
package com.stats.tracking;

import android.content.Context;

/** Event and page tracking; all calls are ignored. */
public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(Context context, String event) {
    }

    public static void logEvent(Context context, String event, String value) {
    }
}
