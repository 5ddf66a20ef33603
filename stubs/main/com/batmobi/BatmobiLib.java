// Stand-in for the Batmobi ad SDK, which no registry serves: a load ends in the error callback; nothing is fetched.
package com.batmobi;

import android.os.Handler;
import android.os.Looper;

/** Entry point of the SDK. */
public final class BatmobiLib {
    private BatmobiLib() {
    }

    /** Reports "no fill" to the request's listener, later, on the main thread. */
    public static void load(BatAdBuild build) {
        if (build == null || build.listener == null) {
            return;
        }
        final IAdListener listener = build.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdError(new AdError("no fill: the Batmobi SDK is not available"));
            }
        });
    }
}
