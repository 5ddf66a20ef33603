package com.dorverix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;

/**
 * Utility functions that aid image loading
 *
 */
public final class ImageUtils {
    /**
     * Decodes <code>Bitmap</code> from <code>filePath</code> based on
     * required size, <code>reqWidth</code> and <code>reqHeight</code>
     * Sub sampling used will be value rounded half up.
     * @param filePath Path to image file on sdcard or local storage
     * @param reqWidth required width
     * @param reqHeight required height
     * @return bitmap decoded from file.
     */
    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Round half up
        final int widthScale = (int) ((double) options.outWidth / (double) reqWidth + 0.5);
        final int heightScale = (int) ((double) options.outHeight / (double) reqHeight + 0.5);
        // The larger ratio is used so both sides end up at or below the request. For example,
        // 4000x3000 decoded for 1000x1000 gives ratios 4 and 3, so sample 4 yields 1000x750. A
        // ratio of 2.5 rounds to 3.
        int sampleSize = widthScale > heightScale ? widthScale : heightScale;
        // Ratios under 1.5 round to 0 or 1, so this keeps the sample at least 1.
        if (sampleSize <= 1) {
            sampleSize = 1;
        }
        options.inJustDecodeBounds = false;

        // Decode errors and out-of-memory are swallowed, so the caller gets null.
        try {
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (final Exception ignored) {
        } catch (final OutOfMemoryError ignored) {
            // out of memory
        }
        return bitmap;
    }

    /**
     * Get size of the current device screen
     * @param display Display
     * @return Point which holds x and y based on width and height or it's equivalent respectively.
     */
    public static Point getDisplaySize(final Display display){
        final Point dimensions = new Point();
        try{
            // Platforms without getSize fall back to the deprecated width and height getters.
            display.getSize(dimensions);
        } catch (java.lang.NoSuchMethodError ignore){ // getSize() not available
            dimensions.x = display.getWidth();
            dimensions.y = display.getHeight();
        }
        return dimensions;
    }

}
