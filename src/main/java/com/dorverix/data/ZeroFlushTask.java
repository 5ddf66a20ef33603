package com.dorverix.data;

/**
 * Flushes the AddressLookup instance fetched with index 0.
 */
final class ZeroFlushTask implements Runnable {

    public final void run() {
        AddressLookup.getInstance(0).flush();
    }
}
