package com.dorverix.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Base of the background loaders (PDUs, thumbnails): loads run on the loader's own thread and
 * their results reach the callbacks waiting for the uri on the main thread. The callback map and
 * the set of uris being loaded are only touched on the main thread.
 */
public abstract class ImageLoaderBase {
    final Executor executor;
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The uris whose load has started and not yet been delivered. */
    final Set<Uri> inFlight = new HashSet<Uri>();
    /** The callbacks waiting for each uri. */
    final Map<Uri, Set<ResultCallback>> pending = new HashMap<Uri, Set<ResultCallback>>();

    protected ImageLoaderBase() {
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(getTag()));
    }

    /** Adds a callback to those waiting for uri. */
    public void addCallback(Uri uri, ResultCallback callback) {
        Set<ResultCallback> callbacks = pending.get(uri);
        if (callbacks == null) {
            callbacks = new HashSet<ResultCallback>();
            pending.put(uri, callbacks);
        }
        callbacks.add(callback);
    }

    /** The callback is no longer told of any uri. */
    public void removeCallback(ResultCallback callback) {
        for (Set<ResultCallback> callbacks : pending.values()) {
            callbacks.remove(callback);
        }
    }

    /** Forgets every waiting callback and load; results still on their way reach nobody. */
    public void clear() {
        pending.clear();
        inFlight.clear();
    }

    public abstract String getTag();

    /** A copy to walk while callbacks change the set. */
    static List<ResultCallback> toList(Set<ResultCallback> callbacks) {
        return new ArrayList<ResultCallback>(callbacks);
    }
}
