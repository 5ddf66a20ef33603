/*
 * Holds alpha, pivot, rotation, scale and translation for one view and applies them through a
 * zero-length animation that stays filled after it ends, so the view draws transformed while its
 * layout stays put. Each geometric setter records the view's bounds before the change and then
 * invalidates the parent over the union of the old and new bounds. buildMatrix turns the state
 * into the matrix used both for those bounds and for each frame.
 */
package com.dorverix.animation.property;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * Build.VERSION.SDK is a string, so it is parsed first; the flag is true on levels below 11.
     */
    public static final boolean isPreHoneycomb = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
    /**
     * Weak keys let a view be collected even while its instance is cached.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> sInstances = new WeakHashMap<View, ViewTransformAnimation>();
    public static ViewTransformAnimation getInstance(View view) {
        ViewTransformAnimation instance = sInstances.get(view);
        final Animation oldAnimation = view.getAnimation();
        // A cached instance is reused only while it is still the view's current animation. If
        // another animation replaced it, a fresh one is attached, and it starts again from the
        // default values.
        final boolean attached = instance != null && instance == oldAnimation;
        if (!attached) {
            instance = new ViewTransformAnimation(view);
            sInstances.put(view, instance);
        }
        return instance;
    }

    private final Camera camera = new Camera();
    /**
     * Stays false until a pivot setter runs; until then buildMatrix pivots on the view's centre.
     */
    private boolean hasPivot;

    private float alpha = 1;
    private float pivotX;
    private float pivotY;
    private float rotation;
    private float rotationX;
    private float rotationY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float translationX;
    private float translationY;

    /**
     * Holds the bounds from before the current change, kept from saveOldBounds until
     * invalidateNewBounds unions them with the new bounds.
     */
    private final RectF oldBounds = new RectF();
    private final RectF newBounds = new RectF();
    private final Matrix matrix = new Matrix();
    private final WeakReference<View> viewRef;

    /**
     * Zero duration with fill-after keeps the transformation applied once the animation ends.
     * Attaching the instance here is what lets getInstance recognise it later.
     */
    private ViewTransformAnimation(View view) {
        setDuration(0);
        setFillAfter(true);

        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    public final float getAlpha() {
        return alpha;
    }

    public final void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            final View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public final float getPivotX() {
        return pivotX;
    }

    public final void setPivotX(float pivotX) {
        // The first call goes through even for an equal value, because setting any pivot switches
        // from the centre default to the stored pivotX and pivotY.
        if (!hasPivot || this.pivotX != pivotX) {
            saveOldBounds();
            hasPivot = true;
            this.pivotX = pivotX;
            invalidateNewBounds();
        }
    }

    public final float getPivotY() {
        return pivotY;
    }

    public final void setPivotY(float pivotY) {
        if (!hasPivot || this.pivotY != pivotY) {
            saveOldBounds();
            hasPivot = true;
            this.pivotY = pivotY;
            invalidateNewBounds();
        }
    }

    public final float getRotation() {
        return rotation;
    }

    public final void setRotation(float rotation) {
        if (this.rotation != rotation) {
            // Bounds are saved before the field changes and invalidated after it, so the parent
            // repaints both where the view was and where it now is.
            saveOldBounds();
            this.rotation = rotation;
            invalidateNewBounds();
        }
    }

    public final float getRotationX() {
        return rotationX;
    }

    public final void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            saveOldBounds();
            this.rotationX = rotationX;
            invalidateNewBounds();
        }
    }

    public final float getRotationY() {
        return rotationY;
    }

    public final void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            saveOldBounds();
            this.rotationY = rotationY;
            invalidateNewBounds();
        }
    }

    public final float getScaleX() {
        return scaleX;
    }

    public final void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            saveOldBounds();
            this.scaleX = scaleX;
            invalidateNewBounds();
        }
    }

    public final float getScaleY() {
        return scaleY;
    }

    public final void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            saveOldBounds();
            this.scaleY = scaleY;
            invalidateNewBounds();
        }
    }

    public final int getScrollX() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public final int getScrollY() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    public final float getTranslationX() {
        return translationX;
    }

    public final void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            saveOldBounds();
            this.translationX = translationX;
            invalidateNewBounds();
        }
    }

    public final float getTranslationY() {
        return translationY;
    }

    public final void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            saveOldBounds();
            this.translationY = translationY;
            invalidateNewBounds();
        }
    }

    public final float getX() {
        final View view = viewRef.get();
        // Gives the layout left plus the translation, or 0 once the view has been collected.
        return view == null ? 0 : view.getLeft() + translationX;
    }

    public final void setX(float x) {
        final View view = viewRef.get();
        if (view != null) {
            // Converts an absolute position into a translation: with left 100, setX(150) sets
            // translationX to 50. Does nothing once the view is gone.
            setTranslationX(x - view.getLeft());
        }
    }

    public final float getY() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    public final void setY(float y) {
        final View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    private void saveOldBounds() {
        final View view = viewRef.get();
        if (view != null) {
            computeBounds(oldBounds, view);
        }
    }

    private void invalidateNewBounds() {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The parent is invalidated rather than the view, because the transformed view can draw
        // outside its own rectangle.
        final View parent = (View) view.getParent();
        if (parent != null) {
            final RectF bounds = newBounds;
            computeBounds(bounds, view);
            bounds.union(oldBounds);
            // Rounds outward so partly covered pixels are included: a left of 10.3 becomes 10 and
            // a right of 20.2 becomes 21.
            parent.invalidate(
                    (int) Math.floor(bounds.left),
                    (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right),
                    (int) Math.ceil(bounds.bottom));
        }
    }
    /**
     * Maps the view's local rectangle through the shared matrix, which is reset first, then
     * offsets it by left and top to give parent coordinates.
     */
    private void computeBounds(RectF bounds, View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());
        final Matrix matrix = this.matrix;
        matrix.reset();
        buildMatrix(matrix, view);
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());
        // Ensures left is not greater than right, and top not greater than bottom, before the
        // rectangle is unioned.
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }
    private void buildMatrix(Matrix matrix, View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();

        final float px = hasPivot ? pivotX : w / 2;
        final float py = hasPivot ? pivotY : h / 2;

        final float rx = rotationX;
        final float ry = rotationY;
        final float r = rotation;
        if (rx != 0 || ry != 0 || r != 0) {
            final Camera camera = this.camera;
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-r);
            camera.getMatrix(matrix);
            camera.restore();
            // The camera rotates about the origin; shifting by the pivot before the rotation and
            // back after it makes the rotation turn about the pivot instead.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }

        final float sx = scaleX;
        final float sy = scaleY;
        if (sx != 1 || sy != 1) {
            matrix.postScale(sx, sy);
            // Scaling about the origin moves the pivot, and this shift, which works out to
            // -px*(sx-1), puts it back. With w 200, px 100 and sx 2 the shift is -100, which takes
            // the scaled pivot at 200 back to 100.
            matrix.postTranslate(-(px / w) * ((sx * w) - w), -(py / h) * ((sy * h) - h));
        }

        // Translation is applied last, so it is not scaled or rotated.
        matrix.postTranslate(translationX, translationY);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        final View view = viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            buildMatrix(t.getMatrix(), view);
        }
    }
}
