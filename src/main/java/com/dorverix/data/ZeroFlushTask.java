package com.dorverix.data;

/**
 * Loads the canonical addresses of store 0.
 */
final class ZeroFlushTask implements Runnable {

    public final void run() {
        AddressLookup.getInstance(0).load();
    }
}
