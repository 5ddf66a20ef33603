/*
 * A LoadHandle for results delivered at once: it always reports done, and release and setDone do
 * nothing.
 */
package com.dorverix.util;

import android.net.Uri;

public final class EmptyLoadHandle implements LoadHandle {
    @Override
    public final void release(Uri uri) {
    }

    @Override
    public final boolean isDone() {
        return true;
    }

    @Override
    public final void setDone(boolean done) {
    }
}
