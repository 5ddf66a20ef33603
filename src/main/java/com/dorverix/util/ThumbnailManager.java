package com.dorverix.util;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's disk caches of thumbnails, by name, under its cache directory.
 */
public final class ThumbnailManager {
    private static final Map<String, DiskCache> OPEN = new HashMap<String, DiskCache>();

    private ThumbnailManager() {
    }

    /** Opens cache `name` (a format version of its own: older versions are not read). */
    public static synchronized DiskCache open(Context context, String name, int maxEntries, int maxBytes, int version) {
        DiskCache previous = OPEN.remove(name);
        if (previous != null) {
            previous.close();
        }
        DiskCache cache = new DiskCache(new File(context.getCacheDir(), name + "." + version), maxEntries, maxBytes);
        OPEN.put(name, cache);
        return cache;
    }

    /** Closes every open cache. */
    public static synchronized void release(Context context) {
        for (DiskCache cache : OPEN.values()) {
            cache.close();
        }
        OPEN.clear();
    }

    /** Empties every open cache. */
    public static synchronized void clearAll(Context context) {
        for (DiskCache cache : OPEN.values()) {
            cache.deleteAll();
        }
    }
}
