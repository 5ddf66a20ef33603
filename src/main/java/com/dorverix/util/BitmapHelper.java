package com.dorverix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Round avatars from photos and icons.
 */
public final class BitmapHelper {
    /**
     * The centred square of the bitmap, cut to a circle; null gives null. The source is recycled
     * when the caller has no further use for it.
     */
    public static Bitmap toAvatarBitmap(Bitmap source, boolean recycleSource) {
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap avatar = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        shift.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(shift);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(avatar).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (recycleSource && source != avatar) {
            source.recycle();
        }
        return avatar;
    }
}
