package com.dorverix.model;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * A sound of a slide; its length is read from the data when first asked for.
 */
public class AudioModel extends MediaModel {
    private int duration = -1;

    AudioModel(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri);
    }

    /** The length in milliseconds; 0 when the data does not tell. */
    public int getDuration() {
        if (duration < 0) {
            duration = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, getUri());
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (value != null) {
                    duration = Integer.parseInt(value);
                }
            } catch (RuntimeException e) {
                // Unreadable data: no length.
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Nothing held.
                }
            }
        }
        return duration;
    }
}
