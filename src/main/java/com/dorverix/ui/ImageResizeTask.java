/*
 * Reads the picture twice through the content resolver, once for its bounds to pick a power-of-two
 * sample size and once to decode it. It then JPEG-compresses in a loop, lowering the quality and
 * then the size until the bytes fit. run does this on the calling thread, wraps the bytes in a
 * PduPart and posts the callback to the activity's UI thread, passing append through unchanged.
 */
package com.dorverix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.android.mms.pdu_alt.PduPart;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Scales a chosen or taken picture down to at most MAX_WIDTH x MAX_HEIGHT (either way round) and
 * makes it a JPEG part that fits in a multimedia message. Runs off the UI thread; the callback
 * gets the part on the UI thread, or null when the picture can't be read or made small enough.
 */
final class ImageResizeTask implements Runnable {
    static final int MAX_WIDTH = 640, MAX_HEIGHT = 480;
    /** Room left in the message for its headers and text. */
    static final int SLOP = 1024;

    private final android.app.Activity activity;
    private final Uri source;
    private final ImageResizeCallback callback;
    private final boolean append;

    ImageResizeTask(android.app.Activity activity, Uri source, ImageResizeCallback callback, boolean append) {
        this.activity = activity;
        this.source = source;
        this.callback = callback;
        this.append = append;
    }

    @Override
    public void run() {
        byte[] jpeg = resize(activity, source, WorkingMessage.MAX_MESSAGE_SIZE - SLOP);
        final PduPart part;
        if (jpeg == null) {
            part = null;
        } else {
            part = new PduPart();
            // The time-based name serves as both content location and name, so parts made in
            // different milliseconds differ.
            String name = "image" + System.currentTimeMillis() + ".jpg";
            part.setData(jpeg);
            part.setContentType("image/jpeg".getBytes());
            part.setContentLocation(name.getBytes());
            part.setName(name.getBytes());
        }
        // The callback is posted rather than called, so it runs on the UI thread after the work
        // here is done.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResized(part, append);
            }
        });
    }

    /** The picture as JPEG bytes within byteLimit; null when it can't be. */
    static byte[] resize(Context context, Uri source, int byteLimit) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, source, options);
            int width = options.outWidth, height = options.outHeight;
            // Bounds that are not positive mean the stream could not be read as an image.
            if (width <= 0 || height <= 0) {
                return null;
            }
            // Landscape or square pictures get a 640x480 box and portrait ones 480x640; for
            // example, 3000x4000 gives maxW 480 and maxH 640.
            int maxW = width >= height ? MAX_WIDTH : MAX_HEIGHT;
            int maxH = width >= height ? MAX_HEIGHT : MAX_WIDTH;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles only while a further halving would still leave one side at or above its
            // bound, so the decoded bitmap stays at least that big. For 4000x3000 in 640x480: 1
            // becomes 2, then 4, and 4000/8 = 500 stops it, giving about 1000x750.
            while (width / (options.inSampleSize * 2) >= maxW || height / (options.inSampleSize * 2) >= maxH) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(context, source, options);
            if (bitmap == null) {
                return null;
            }
            // Capped at 1 so a small picture is never enlarged; in the 1000x750 case, min(0.64,
            // 0.64) gives 640x480.
            float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
            byte[] jpeg = null;
            for (int quality = 85; ; ) {
                if (scale < 1f) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                            Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                    // createScaledBitmap can return the same bitmap, which must not be recycled
                    // while it is still in use.
                    if (scaled != bitmap) {
                        bitmap.recycle();
                        bitmap = scaled;
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                jpeg = out.toByteArray();
                if (jpeg.length <= byteLimit) {
                    break;
                }
                // Too big: first lower the quality, then the size.
                if (quality > 50) {
                    // Quality goes 85, 70, 55, 40; only then does the size shrink.
                    quality -= 15;
                    // Back to 1 so the next pass only recompresses at the new quality without
                    // resizing.
                    scale = 1f;
                } else if (bitmap.getWidth() > 32) {
                    // Each further pass at quality 40 shrinks the bitmap to three quarters.
                    scale = 0.75f;
                } else {
                    // Gives up once the width is 32 pixels or less and the bytes still don't fit.
                    bitmap.recycle();
                    return null;
                }
            }
            bitmap.recycle();
            return jpeg;
        } catch (Exception e) {
            Log.w("Mms", "cannot resize " + source, e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.w("Mms", "cannot resize " + source, e);
            return null;
        }
    }

    /**
     * With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and returns
     * null.
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed in finally so the stream is released even when decoding throws; a null stream
            // is skipped.
            if (in != null) {
                in.close();
            }
        }
    }
}
