/*
 * A handle for one load, with a done flag and a release for a Uri.
 */
package com.dorverix.util;

import android.net.Uri;

public interface LoadHandle {
    boolean isDone();

    void release(Uri uri);

    void setDone(boolean done);
}
