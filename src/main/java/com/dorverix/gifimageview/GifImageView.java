/*
 * Turns GIF bytes into an animated drawable that the platform runs itself (Android 9 and later),
 * or into a Movie that onDraw paints frame by frame, and otherwise into a still bitmap. setBytes
 * picks the path and stops any running animation first, so startAnimation has to be called again
 * after new bytes. startAnimation and stopAnimation drive both paths through the animating flag
 * and the drawable's Animatable interface.
 */
package com.dorverix.gifimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.nio.ByteBuffer;

/**
 * Shows a GIF given as bytes and animates it, with the platform's own decoder: ImageDecoder's
 * animated drawable from Android 9 on, android.graphics.Movie before. Bytes that are no animation
 * show as a still picture.
 */
public class GifImageView extends ImageView {
    /**
     * Set only on the path before Android 9, when the bytes decode to a movie of positive size;
     * null means ImageView draws its drawable as usual.
     */
    private Movie movie;
    /**
     * Uptime taken in startAnimation; onDraw measures each frame's time from it.
     */
    private long movieStart;
    private boolean animating;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        stopAnimation();
        movie = null;
        if (bytes == null || bytes.length == 0) {
            setImageDrawable(null);
            return;
        }
        // For an animated GIF, ImageDecoder returns an animated drawable, which startAnimation and
        // stopAnimation reach through Animatable.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes))));
                return;
            } catch (Exception e) {
                // not decodable that way: a still picture below, if any
            }
        } else {
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
            if (movie != null && movie.width() > 0 && movie.height() > 0) {
                // software drawing: Movie does not draw on a hardware canvas before Android 9
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                // A blank bitmap of the movie's size gives ImageView the dimensions it needs for
                // layout and its image matrix; onDraw then paints the movie through that matrix
                // instead of the bitmap.
                setImageBitmap(Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888));
                return;
            }
            movie = null;
        }
        setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public void startAnimation() {
        animating = true;
        movieStart = SystemClock.uptimeMillis();
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        // A duration of 0 is taken as 1000 ms so the modulo below never divides by zero; e.g. 2500
        // ms after start, a 1000 ms movie shows its frame at 500 ms, and a stopped view shows
        // frame 0.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime(animating ? (int) ((SystemClock.uptimeMillis() - movieStart) % duration) : 0);
        int saved = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Padding plus the image matrix place and scale the movie exactly where the placeholder
        // bitmap would have been drawn.
        canvas.concat(getImageMatrix());
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(saved);
        if (animating) {
            // Redraws about 60 times a second while animating; the loop ends once stopAnimation
            // clears the flag, which onDetachedFromWindow also does.
            postInvalidateDelayed(16);
        }
    }
}
