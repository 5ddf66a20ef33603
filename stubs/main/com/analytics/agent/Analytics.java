// Stand-in for a third-party analytics SDK, which no registry serves: it records nothing (every method is empty).
package com.analytics.agent;

/** Page tracking; all calls are ignored. */
public final class Analytics {
    private Analytics() {
    }

    public static void beginPageView(String page) {
    }

    public static void endPageView(String page) {
    }
}
