package com.dorverix.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Set;

/**
 * Delivers the resultant bitmap of a request to its pending callbacks,
 * then caches the bitmap and clears the request.
 */
final class BitmapDispatcher implements Runnable {

    private final Bitmap bitmap;
    final BitmapLoader request;

    BitmapDispatcher(BitmapLoader request, Bitmap bitmap) {
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        final Set<ResultCallback> callbacks = request.loader.pending.get(request.uri);
        if (callbacks != null) {
            // A null bitmap means loading failed. Full-image requests get the error bitmap and
            // others get the default, so callbacks never receive null.
            final Bitmap bmp = bitmap != null ? bitmap
                    : request.fullImage ? ThumbnailLoader.errorBitmap : ThumbnailLoader.defaultBitmap;
            for (ResultCallback callback : ThumbnailLoader.toList(callbacks)) {
                callback.onComplete(new ImageResult(bmp, request.fullImage), null);
            }
        } else {
            Log.isLoggable("Mms", Log.DEBUG);
        }

        //Write to cache
        if (bitmap != null) {
            // Only real bitmaps are cached, never the placeholder.
            request.loader.cache.put(request.uri, bitmap);
        }

        //Request complete. Remove from pending queue
        request.loader.pending.remove(request.uri);
        // Both maps are cleared even when no callback was waiting, so the uri is no longer tracked
        // anywhere.
        request.loader.inFlight.remove(request.uri);
    }
}
