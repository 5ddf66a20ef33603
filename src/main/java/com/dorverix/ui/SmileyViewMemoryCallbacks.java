/*
 * Logs memory pressure for the smiley view and does nothing else; configuration changes are
 * ignored.
 */
package com.dorverix.ui;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;

import com.dorverix.sim.util.DebugLog;

final class SmileyViewMemoryCallbacks implements ComponentCallbacks2 {
    final SmileyView view;

    SmileyViewMemoryCallbacks(SmileyView smileyView) {
        this.view = smileyView;
    }

    public final void onConfigurationChanged(Configuration newConfig) {
    }

    public final void onLowMemory() {
        DebugLog.traceDebug("onLowMemory");
    }

    public final void onTrimMemory(int level) {
        // From API 16, trim levels of 5 and above are logged, and before that only levels of 20
        // and above; a level of 10, for example, is logged on 16 or later but not earlier.
        if (Build.VERSION.SDK_INT >= 16) {
            if (level >= 5) {
                DebugLog.traceDebug("onLowMemory");
                return;
            }
            return;
        }
        if (level >= 20) {
            DebugLog.traceDebug("onLowMemory");
        }
    }
}
