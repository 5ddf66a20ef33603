/*
 * Keeps decoded bitmaps and their padding rectangles keyed by an integer id, and counts how many
 * times each entry is handed out. put stores an entry with a count of one, and every successful
 * get adds one to that count.
 */
package com.dorverix.theme;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;

public final class BitmapCache {
    private HashMap entries;

    public BitmapCache() {
        this.entries = new HashMap();
    }

    /**
     * A null bitmap or an id that is already present is ignored, so the first entry stored for an
     * id is kept and later puts never replace it.
     */
    public final void put(int i, Bitmap bitmap, Rect rect) {
        if (!this.entries.containsKey(Integer.valueOf(i)) && bitmap != null) {
            CacheEntry cacheEntry = new CacheEntry(this);
            cacheEntry.bitmap = bitmap;
            cacheEntry.refCount = 1;
            cacheEntry.padding = rect;
            this.entries.put(Integer.valueOf(i), cacheEntry);
        }
    }

    /**
     * An unknown id returns null and changes nothing.
     */
    public final CacheEntry get(int i) {
        CacheEntry cacheEntry = (CacheEntry) this.entries.get(Integer.valueOf(i));
        if (cacheEntry != null) {
            cacheEntry.refCount++;
        }
        return cacheEntry;
    }
}
