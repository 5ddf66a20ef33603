/*
 * Keeps one loader per store index in LOADERS, bound to the application context. Each loader
 * combines the shared mms PduCache, which holds pdus and is locked by synchronizing on it, with a
 * local memCache of Slideshows keyed by uri. load answers at once when both are available.
 * Otherwise it registers the callback and, unless the uri is already in inFlight, queues a
 * PduLoadTask on executor, and that task posts its result back through handler. removePdu and
 * clear drop entries from both caches.
 */
package com.dorverix.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorverix.model.Slideshow;
import com.dorverix.mms.PduPersister;
import com.google.android.mms.util_alt.PduCacheEntry;

/**
 * Loads PDUs and optional slideshows of one message store, serving cached results at once and
 * loading the rest in the background.
 */
public final class PduCache extends ImageLoaderBase {
    /**
     * There are only two slots, so a subId outside 0..1 throws ArrayIndexOutOfBoundsException in
     * getInstance.
     */
    private static final PduCache[] LOADERS = new PduCache[2];
    private final com.dorverix.mms.PduCache pduCache;
    final PduPersister persister;
    final DualCache memCache = new DualCache(8, 16, 0.75f, false);
    final Context context;
    int subId;

    public PduCache(Context context, int subId) {
        pduCache = com.dorverix.mms.PduCache.getInstance(subId);
        persister = PduPersister.getPduPersister(subId);
        this.context = context;
        this.subId = subId;
    }

    /** The app's loader of store subId (0 the phone's, 1 the private box). */
    public static synchronized PduCache getInstance(Context context, int subId) {
        Context app = context.getApplicationContext();
        // The loader is rebuilt when its slot is empty or was made with a different application
        // context.
        if (LOADERS[subId] == null || LOADERS[subId].context != app) {
            // Another application instance (a new process) starts with nothing cached.
            com.dorverix.mms.PduCache.getInstance(subId).purgeAll();
            LOADERS[subId] = new PduCache(app, subId);
        }
        return LOADERS[subId];
    }

    /**
     * A null uri throws. The return is an EmptyLoadHandle when the result was served from the
     * caches, and a PduLoadHandle otherwise.
     */
    public final LoadHandle load(Uri uri, boolean loadSlideshow, ResultCallback resultCallback) {
        if (uri == null) {
            throw new NullPointerException();
        }
        boolean pduCached;
        Slideshow message;
        boolean slideshowReady;
        PduCacheEntry cacheEntry;
        boolean needsLoad;
        LoadHandle loadHandle;
        synchronized (pduCache) {
            // A uri whose pdu is being updated counts as not cached, so a fresh load is needed.
            if (pduCache.isUpdating(uri)) {
                cacheEntry = null;
            } else {
                cacheEntry = pduCache.getEntry(uri);
            }
        }
        if (loadSlideshow) {
            message = (Slideshow) this.memCache.get(uri);
        } else {
            message = null;
        }
        // Without loadSlideshow the slideshow counts as ready and message stays null.
        if (loadSlideshow && message == null) {
            slideshowReady = false;
        } else {
            slideshowReady = true;
        }
        if (cacheEntry == null || cacheEntry.getPdu() == null) {
            pduCached = false;
        } else {
            pduCached = true;
        }
        boolean contains = this.inFlight.contains(uri);
        // A background load starts only when the result is not cached and not already pending.
        if (pduCached && slideshowReady || contains) {
            needsLoad = false;
        } else {
            needsLoad = true;
        }
        // contains is reused here: from this point on it means a callback was given, not that the
        // uri is in flight.
        if (resultCallback == null) {
            contains = false;
        } else {
            contains = true;
        }
        // Example: a cached pdu with loadSlideshow false calls the callback synchronously with
        // PduResult(pdu, null) and starts no task.
        if (pduCached && slideshowReady) {
            if (contains) {
                resultCallback.onComplete(new PduResult(cacheEntry.getPdu(), message), null);
            }
            loadHandle = new EmptyLoadHandle();
        } else {
            if (contains) {
                // A second load of a uri already in inFlight only adds its callback and starts no
                // second task.
                super.addCallback(uri, resultCallback);
            }
            if (needsLoad) {
                this.inFlight.add(uri);
                Runnable pduLoadTask = new PduLoadTask(this, uri, loadSlideshow);
                executor.execute(pduLoadTask);
            }
            loadHandle = new PduLoadHandle(this, resultCallback);
        }
        return loadHandle;
    }

    @Override
    public final void clear() {
        // Drops the base state, the shared pdu entries under their lock, and the local slideshows.
        super.clear();
        synchronized (pduCache) {
            pduCache.purgeAll();
        }
        this.memCache.clear();
    }

    public final void removePdu(Uri uri) {
        if (Log.isLoggable("Mms", Log.DEBUG)) {
            String str = "removePdu: " + uri;
        }
        // A null uri is ignored.
        if (uri != null) {
            synchronized (pduCache) {
                pduCache.purge(uri);
            }
            this.memCache.remove(uri);
        }
    }

    @Override
    public final String getTag() {
        return "Mms";
    }
}
