/*
 * Holds one cached bitmap with its padding rectangle, the cache that created it, and its hand-out
 * count.
 */
package com.dorverix.theme;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class CacheEntry {
    final BitmapCache cache;
    public Bitmap bitmap;
    int refCount;
    public Rect padding;

    public CacheEntry(BitmapCache cache) {
        this.cache = cache;
    }
}
