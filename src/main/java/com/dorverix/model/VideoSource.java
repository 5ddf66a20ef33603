package com.dorverix.model;

import android.content.Context;
import android.net.Uri;

import com.dorverix.util.LoadHandle;
import com.dorverix.util.ResultCallback;
import com.dorverix.util.ThumbnailLoader;

/**
 * The video of a slide; its thumbnail is a frame of it, from the app's thumbnail loader.
 */
public class VideoSource extends MediaModel {
    VideoSource(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri);
    }

    /** Starts (or serves from the cache) the frame; the callback gets an ImageResult. */
    public LoadHandle loadThumbnail(ResultCallback callback) {
        return ThumbnailLoader.getInstance(context).requestFullImage(getUri(), callback);
    }
}
