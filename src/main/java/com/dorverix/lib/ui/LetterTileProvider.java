package com.dorverix.lib.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Round avatar tiles for contacts without a photo: a letter, or a picture, on a circle of the
 * given colour.
 */
public final class LetterTileProvider {
    private static final int LETTER_TILE_DP = 48;

    LetterTileProvider() {
    }

    /**
     * The letter in white capitals, centred on the circle.
     */
    public Drawable createLetterTile(String letter, int color) {
        int size = (int) (LETTER_TILE_DP * Resources.getSystem().getDisplayMetrics().density);
        Bitmap tile = circle(size, color);
        String text = letter.toUpperCase();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        new Canvas(tile).drawText(text, size / 2f, size / 2f - bounds.exactCenterY(), paint);
        return new BitmapDrawable(Resources.getSystem(), tile);
    }

    /**
     * The picture centred on a circle as wide as the picture's longer side, cut to the circle.
     */
    public Drawable createImageTile(BitmapDrawable image, int color) {
        Bitmap picture = image.getBitmap();
        int size = Math.max(picture.getWidth(), picture.getHeight());
        Bitmap tile = circle(size, color);
        Canvas canvas = new Canvas(tile);
        Path clip = new Path();
        clip.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawBitmap(picture, (size - picture.getWidth()) / 2f, (size - picture.getHeight()) / 2f, null);
        return new BitmapDrawable(Resources.getSystem(), tile);
    }

    private static Bitmap circle(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }
}
