/*
 * ImageView that draws a cached snapshot of itself through a Camera transform, so it appears
 * turned about the Y axis and pushed back in depth. The transform depends on which of five
 * carousel slots it holds and on how far the parent has scrolled. Image3DSwitchView calls
 * cacheDrawing after layout and setPosition before each invalidate. onDraw first decides whether
 * the slot is on screen at that offset, then computes pivot, rotation and depth. Setting a new
 * image drops the snapshot and rebuilds it; until a snapshot exists the plain ImageView drawing is
 * used.
 */
package com.dorverix.stylepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Image3DView extends ImageView {
    /**
     * Slot 0 to 4 assigned by the parent; slot 2 is the centre.
     */
    private int mode;
    /**
     * The parent's scrollX, shared by all five slots.
     */
    private int offset;
    private int switchWidth;
    /**
     * Child width plus the 20 px the parent trimmed, which equals the slot pitch.
     */
    private int extraWidth;
    private Camera camera;
    private Matrix matrix;
    /**
     * Camera z translation; larger values push the image further away.
     */
    private float depth;
    private float rotation;
    private Bitmap cachedBitmap;
    /**
     * Either extraWidth, which turns the image about its right side, or -20, which turns it about
     * its left side.
     */
    private float pivotX;

    //constructor
    public Image3DView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.camera = new Camera();
        this.matrix = new Matrix();
    }

    //draw all views and cache it on bitmap
    public final void cacheDrawing() {
        //cache the drawn canvas on bitmap
        if (this.cachedBitmap == null) {
            // Only the first call takes a snapshot; later calls just refresh the widths below,
            // which layout may have changed.
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            this.cachedBitmap = getDrawingCache();
        }
        //image width
        this.switchWidth = Image3DSwitchView.viewWidth;
        // For example, a 780 px child gives 800, matching the parent's item width.
        this.extraWidth  = getWidth() + 20;
    }

    public final void setPosition(final int mode, final int offset) {
        this.mode   = mode;
        this.offset = offset;
    }

    public final void releaseCache() {
        // Called through refreshChildren when the activity is destroyed; a bitmap that is already
        // recycled is left alone.
        if ((this.cachedBitmap != null) && (!this.cachedBitmap.isRecycled())) {
            this.cachedBitmap.recycle();
        }
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        // Clearing the snapshot first makes cacheDrawing rebuild it from the new image; the other
        // setters below do the same.
        this.cachedBitmap = null;
        cacheDrawing();
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        this.cachedBitmap = null;
        cacheDrawing();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
        this.cachedBitmap = null;
        cacheDrawing();
    }

    @Override
    public void setImageURI(final Uri uri) {
        super.setImageURI(uri);
        this.cachedBitmap = null;
        cacheDrawing();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        boolean result = true;

        // default
        if (this.cachedBitmap == null) {
            // Without a snapshot the image draws normally, with no transform.
            super.onDraw(canvas);
            return;
        }

        //drawing flag
        switch (this.mode) {
            case 0: {
                result = this.offset < ((this.switchWidth - this.extraWidth) / 2) - this.extraWidth;
                break;
            }
            case 1: {
                result = this.offset <= (this.switchWidth - this.extraWidth) / 2;
                break;
            }
            case 2: {
                result = (this.offset <= this.switchWidth / 2 + this.extraWidth / 2) && (this.offset >= -this.switchWidth / 2 - this.extraWidth / 2);
                break;
            }
            case 3: {
                result = this.offset >= -(this.switchWidth - this.extraWidth) / 2;
                break;
            }
            case 4: {
                result = this.offset > this.extraWidth - (this.switchWidth - this.extraWidth) / 2;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        if (result) {
            // Rotation changes by 50 degrees per item scrolled, and depth by 150 per half of the
            // spare width. With 1000 and 800 that is 0.0625 degrees per px and 1.5 per px.
            float rotationStep = 50 / (float) this.extraWidth;
            float depthStep = 150 / (float) ((this.switchWidth - this.extraWidth) / 2);
            int mode = this.mode;

            switch (mode) {
                // Far-left slot: at offset -extraWidth it matches slot 1's resting pose (310
                // degrees, depth 0), and it recedes as the offset grows.
                case 0: {
                    float rotation = 0.0f;
                    this.pivotX = this.extraWidth;
                    this.rotation = 360.0f - rotationStep * (this.extraWidth * 2 + this.offset);
                    if (this.offset >= -this.extraWidth) {
                        rotation = (this.extraWidth + this.offset) * depthStep;
                    }
                    this.depth = rotation;
                    break;
                }
                case 1: {
                    int pivot;
                    float rotation;

                    // Left neighbour rests at 310 degrees about its right side. A positive offset
                    // turns it further and pushes it back. A negative offset brings it toward
                    // flat, and past one item it pivots on its left side.
                    if (this.offset > 0) {
                        this.pivotX = this.extraWidth;
                        this.rotation = 310.0f - rotationStep * this.offset;
                        this.depth = this.offset * depthStep;
                    } else {
                        if (this.offset >= -this.extraWidth) {
                            pivot = this.extraWidth;
                            rotation = 360.0f - rotationStep * (this.extraWidth + this.offset);
                        } else {
                            pivot = -20;
                            rotation = rotationStep * (-this.offset - this.extraWidth);
                        }
                        this.pivotX = pivot;
                        this.rotation = rotation;
                        this.depth = 0.0f;
                    }
                    break;
                }
                case 2: {
                    float rotation2;

                    // Centre slot is flat at offset 0. A positive offset turns it about its right
                    // side, for example 335 degrees at 400, and it only recedes beyond one item.
                    // Negative offsets mirror this about its left side.
                    if (this.offset > 0) {
                        this.pivotX = this.extraWidth;
                        this.rotation = 360.0f - rotationStep * this.offset;
                        if (this.offset > this.extraWidth) {
                            rotation2 = (this.offset - this.extraWidth) * depthStep;
                        } else {
                            rotation2 = 0.0f;
                        }
                        this.depth = rotation2;
                    } else {
                        this.pivotX = -20;
                        this.rotation = rotationStep * -this.offset;
                        if (this.offset < -this.extraWidth) {
                            rotation2 = -((this.offset + this.extraWidth) * depthStep);
                        } else {
                            rotation2 = 0.0f;
                        }
                        this.depth = rotation2;
                    }
                    break;
                }
                case 3: {
                    int pivot;
                    float rotation2 = 0.0f;
                    // Mirror of slot 1: it rests at 50 degrees about its left side, and past one
                    // item of positive offset it pivots on its right side.
                    if (this.offset < 0) {
                        this.pivotX = -20;
                        this.rotation = 50.0f - rotationStep * this.offset;
                        this.depth = -this.offset * depthStep;
                    } else {
                        if (this.offset > this.extraWidth) {
                            pivot = this.extraWidth;
                            rotation2 = 360.0f - rotationStep * (this.offset - this.extraWidth);
                        } else {
                            pivot = -20;
                            rotation2 = 50.0f - rotationStep * this.offset;
                        }
                        this.pivotX = pivot;
                        this.rotation = rotation2;
                        this.depth = 0.0f;
                    }
                    break;
                }
                case 4: {
                    float rotation2 = 0.0f;
                    // Far-right slot mirrors slot 0: at offset extraWidth it matches slot 3's
                    // resting pose.
                    this.pivotX = -20;
                    this.rotation = rotationStep * (this.extraWidth * 2 - this.offset);
                    if (this.offset <= this.extraWidth) {
                        rotation2 = (this.extraWidth - this.offset) * depthStep;
                    }
                    this.depth = rotation2;
                    break;
                }
            }
            // save and restore leave the camera unchanged between draws; only the derived matrix
            // is kept.
            this.camera.save();
            this.camera.translate(0.0f, 0.0f, this.depth);
            this.camera.rotateY(this.rotation);
            this.camera.getMatrix(this.matrix);
            this.camera.restore();
            // The camera rotates about the origin, so translating to and from the pivot makes the
            // image turn about (pivotX, mid-height).
            this.matrix.preTranslate(-this.pivotX, -getHeight() / 2);
            this.matrix.postTranslate(this.pivotX, getHeight() / 2);
            canvas.drawBitmap(this.cachedBitmap, this.matrix, null);
        }
    }
}
