// Stand-in for a third-party analytics SDK, which no registry serves: it records nothing (every method is empty).
package com.analytics.agent;

import android.content.Context;

/** Event and page tracking; all calls are ignored. */
public final class EventAgent {
    private EventAgent() {
    }

    public static void onEvent(Context context, String event, String value) {
    }
}
