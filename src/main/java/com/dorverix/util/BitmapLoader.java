/*
 * Checks the thumbnail cache first and decodes a hit. On a miss it builds the bitmap from the
 * content uri, either by sampled decoding or by pulling a video frame. It stores the new bitmap
 * back as JPEG. Any failure, including running out of memory, turns into a null result. Exactly
 * one BitmapDispatcher is posted to the loader's main-thread handler, so the waiting callbacks
 * hear back either way.
 */
package com.dorverix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes one thumbnail on the loader's thread: a picture scaled down to the loader's size, or (for
 * fullImage) a frame of a video; the disk cache keeps the result. The bitmap, or null when the data
 * cannot be read, goes to the main thread in a BitmapDispatcher.
 */
final class BitmapLoader implements Runnable {
    final ThumbnailLoader loader;
    final Uri uri;
    final boolean fullImage;

    BitmapLoader(ThumbnailLoader loader, Uri uri, boolean fullImage) {
        this.loader = loader;
        this.uri = uri;
        this.fullImage = fullImage;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        // The prefix keeps the image and video entries of one uri apart.
        String key = (fullImage ? "video:" : "image:") + uri;
        try {
            ByteSlice cached = loader.getHelper().get(key, loader.thumbnailSize);
            if (cached != null) {
                // Decodes from offset cached.length to the end of the array. For example, 1000
                // bytes with length 24 decode the last 976 bytes.
                bitmap = BitmapFactory.decodeByteArray(cached.bytes, cached.length, cached.bytes.length - cached.length);
            }
            // Also reached when a cached entry is present but does not decode.
            if (bitmap == null) {
                bitmap = fullImage ? videoFrame() : picture();
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // JPEG at quality 90; the entry is stored only when compression succeeded and
                    // produced bytes.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) && out.size() > 0) {
                        loader.getHelper().put(key, loader.thumbnailSize, out.toByteArray());
                    }
                }
            }
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            Log.w("Mms", "No thumbnail of " + uri, e);
            // A bitmap that decoded but failed to store is dropped here, so the result is null.
            bitmap = null;
        }
        // Posted on every path, so the callbacks waiting for this uri are always answered.
        loader.handler.post(new BitmapDispatcher(this, bitmap));
    }

    private Bitmap picture() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        decode(options);
        int largest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved result would still be at least thumbnailSize.
        // For example, a largest side of 4000 and a size of 500 pass 2000, 1000 and 500, then stop
        // at 250, so the sample size is 8 and the decoded side is 500.
        while (largest / (options.inSampleSize * 2) >= loader.thumbnailSize) {
            options.inSampleSize *= 2;
        }
        return decode(options);
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // A fresh stream for each pass, since the bounds pass has consumed the previous one.
        InputStream in = loader.context.getContentResolver().openInputStream(uri);
        if (in == null) {
            // Thrown rather than returning null, so run logs it and delivers null.
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private Bitmap videoFrame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(loader.context, uri);
            // A negative time asks the retriever for a frame of its own choosing rather than one
            // at a set position.
            Bitmap frame = retriever.getFrameAtTime(-1);
            if (frame == null) {
                return null;
            }
            int largest = Math.max(frame.getWidth(), frame.getHeight());
            // Frames no larger than the target are returned as they are, never scaled up.
            if (largest <= loader.thumbnailSize) {
                return frame;
            }
            // For example, a 1920×1080 frame with a size of 480 gives a scale of 0.25 and a
            // 480×270 thumbnail.
            float scale = loader.thumbnailSize / (float) largest;
            return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
        } finally {
            try {
                // Released on every path; an exception from release is ignored so it cannot
                // replace the result.
                retriever.release();
            } catch (Exception e) {
                // Nothing held.
            }
        }
    }
}
