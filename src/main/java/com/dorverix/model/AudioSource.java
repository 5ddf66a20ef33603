package com.dorverix.model;

import android.content.Context;
import android.net.Uri;

/**
 * The sound of a slide as the thread shows it (uri, type and length at once, no background load).
 */
public class AudioSource extends AudioModel {
    AudioSource(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri);
    }
}
