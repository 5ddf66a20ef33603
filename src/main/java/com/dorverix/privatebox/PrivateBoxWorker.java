/*
 * Runnable started by PrivateBoxManager.initialize on a low-priority thread; it loads the address
 * lookup, passing 1, and swallows any failure.
 */
package com.dorverix.privatebox;

import com.dorverix.data.AddressLookup;

final class PrivateBoxWorker implements Runnable {
    final PrivateBoxManager manager;

    PrivateBoxWorker(PrivateBoxManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            AddressLookup.getInstance(1).load();
        } catch (Throwable e) {
        }
    }
}
