package com.dorverix.util;

import android.graphics.Bitmap;

/**
 * Object holding a bitmap and fromCache flag
 */
public final class ImageResult {
    /**
     * May hold the shared default or error bitmap instead of a decoded image.
     */
    public final Bitmap bitmap;
    public final boolean fromCache;

    public ImageResult(Bitmap bitmap, boolean fromCache) {
        this.bitmap = bitmap;
        this.fromCache = fromCache;
    }
}
