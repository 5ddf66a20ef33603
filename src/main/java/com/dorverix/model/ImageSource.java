package com.dorverix.model;

import android.content.Context;
import android.net.Uri;

import com.dorverix.util.LoadHandle;
import com.dorverix.util.ResultCallback;
import com.dorverix.util.ThumbnailLoader;

/**
 * The picture of a slide; its thumbnail comes from the app's thumbnail loader.
 */
public class ImageSource extends MediaModel {
    private LoadHandle loading;

    ImageSource(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri);
    }

    /** Starts (or serves from the cache) the thumbnail; the callback gets an ImageResult. */
    public LoadHandle loadThumbnail(ResultCallback callback) {
        loading = ThumbnailLoader.getInstance(context).requestThumbnail(getUri(), callback);
        return loading;
    }

    /** Stops a thumbnail load that has not ended; its callback is not called. */
    public void cancel() {
        if (loading != null && !loading.isDone()) {
            loading.release(getUri());
        }
        loading = null;
    }
}
