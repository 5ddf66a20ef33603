package com.dorverix.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorverix.model.Slideshow;

/**
 * Loads PDUs and optional slideshows, serving cached results at once and loading the rest in the
 * background.
 */
public final class PduCache extends ImageLoaderBase {
    private static com.a.a.a.b.c pduCache;
    final com.a.a.a.a.s persister;
    final DualCache memCache = new DualCache(8, 16, 0.75f, false);
    final Context context;
    int subId;

    public PduCache(Context context, int subId) {
        // pduCache is static, so the last constructed instance's subId picks the cache used by all
        // instances.
        pduCache = com.a.a.a.b.c.a(subId);
        persister = com.a.a.a.a.s.a(subId);
        this.context = context;
        this.subId = subId;
    }

    public final LoadHandle load(Uri uri, boolean loadSlideshow, ResultCallback resultCallback) {
        if (uri == null) {
            throw new NullPointerException();
        }
        boolean pduCached;
        Slideshow message;
        boolean slideshowReady;
        com.a.a.a.b.d cacheEntry;
        boolean needsLoad;
        LoadHandle loadHandle;
        synchronized (pduCache) {
            // When a(uri) is true the entry is treated as absent.
            if (pduCache.a(uri)) {
                cacheEntry = null;
            } else {
                cacheEntry = (com.a.a.a.b.d) pduCache.a((Object) uri);
            }
        }
        if (loadSlideshow) {
            message = (Slideshow) this.memCache.get(uri);
        } else {
            message = null;
        }
        // A slideshow only has to be present when loadSlideshow is set.
        if (loadSlideshow && message == null) {
            slideshowReady = false;
        } else {
            slideshowReady = true;
        }
        if (cacheEntry == null || cacheEntry.a() == null) {
            pduCached = false;
        } else {
            pduCached = true;
        }
        boolean contains = this.pending.contains(uri);
        // A background load starts only when the result is not cached and not already pending.
        if (pduCached && slideshowReady || contains) {
            needsLoad = false;
        } else {
            needsLoad = true;
        }
        // From here on, contains means a callback was supplied.
        if (resultCallback == null) {
            contains = false;
        } else {
            contains = true;
        }
        // Cached path: the callback runs on the calling thread before load returns.
        if (pduCached && slideshowReady) {
            if (contains) {
                resultCallback.onComplete(new PduResult(cacheEntry.a(), message), null);
            }
            loadHandle = new EmptyLoadHandle();
        } else {
            if (contains) {
                super.loadCached(uri, resultCallback);
            }
            if (needsLoad) {
                // Marked pending before execution, so a second load for the same uri does not
                // start another task.
                this.pending.add(uri);
                Runnable pduLoadTask = new PduLoadTask(this, uri, loadSlideshow);
                executor.execute(pduLoadTask);
            }
            loadHandle = new PduLoadHandle(this, resultCallback);
        }
        return loadHandle;
    }

    @Override
    public final void clear() {
        super.clear();
        // The static PDU cache is cleared as well, which affects every instance.
        synchronized (pduCache) {
            pduCache.a();
        }
        this.memCache.clear();
    }

    public final void removePdu(Uri uri) {
        if (Log.isLoggable("Mms", 3)) {
            String str = "removePdu: " + uri;
        }
        if (uri != null) {
            synchronized (pduCache) {
                pduCache.b(uri);
            }
            // Removes the uri from both the PDU cache and the slideshow cache.
            this.memCache.remove(uri);
        }
    }

    @Override
    public final String getLogTag() {
        return "Mms";
    }
}
