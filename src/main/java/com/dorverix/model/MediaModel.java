package com.dorverix.model;

import android.content.Context;
import android.net.Uri;

/**
 * One media part of a slide: its content type, its name in the message and the uri of its data in
 * the message store it was read from.
 */
public class MediaModel {
    protected final Context context;
    private final String contentType;
    private final String src;
    private final Uri uri;

    MediaModel(Context context, String contentType, String src, Uri uri) {
        this.context = context;
        this.contentType = contentType;
        this.src = src;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMimeType() {
        return contentType;
    }

    /** The part's name (content location, name or file name). */
    public String getSrc() {
        return src;
    }
}
