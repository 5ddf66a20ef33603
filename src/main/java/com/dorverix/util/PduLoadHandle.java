/*
 * A handle for a pending load. release removes its callback from the owning PduCache and purges
 * the uri from both caches, so the next load of that uri reads again from the store. done is a
 * plain flag that changes only through setDone.
 */
package com.dorverix.util;

import android.net.Uri;

final class PduLoadHandle implements LoadHandle {
    final PduCache owner;
    private boolean done;
    private final ResultCallback callback;

    PduLoadHandle(PduCache pduCache, ResultCallback resultCallback) {
        this.owner = pduCache;
        this.callback = resultCallback;
    }

    @Override
    public final void release(Uri uri) {
        this.owner.removeCallback(this.callback);
        this.owner.removePdu(uri);
    }

    @Override
    public final void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public final boolean isDone() {
        return this.done;
    }
}
