package com.dorverix.drawerlayout;

import android.os.Handler;

/**
 * The navigation fragment's handler on the main thread; nothing is posted to it yet.
 */
final class SimHandlerProvider extends Handler {
    SimHandlerProvider(NavigationFragment fragment) {
    }
}
