// Stand-in for an obfuscated third-party analytics agent (kept under its obfuscated name), which no registry serves: it records nothing (every method is empty).
package com.b.a;

import android.content.Context;

/** Page and event tracking; all calls are ignored. */
public final class b_2 {
    private b_2() {
    }

    /** Page start. */
    public static void a(String page) {
    }

    /** Page end. */
    public static void b(String page) {
    }

    /** Activity resume. */
    public static void b(Context context) {
    }

    /** Activity pause. */
    public static void a(Context context) {
    }

    /** Event. */
    public static void a(Context context, String event) {
    }

    /** Event with a value. */
    public static void a(Context context, String event, String value) {
    }
}
