/*
 * Draws a progress ring and animates it from empty to a target percentage, then hides the row
 * through its Hideable when a run completes. setProgressWithAnimation cancels any running
 * animation. Each frame then stores the animated value in progress and invalidates, and onDraw
 * turns progress into an arc. A run stopped by cancel, or replaced by a new call, ends without
 * hiding.
 */
package com.dorverix.circularprogressbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorverix.ui.AvatarCallback;
import com.dorverix.ui.Hideable;
import com.dorverix.ui.MessageType;

/**
 * The countdown ring over the avatar of a message whose send is delayed. The ring fills from 0
 * to the given progress in the given time; when it is full the row's Hideable hides the ring.
 */
public class CircularProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private ValueAnimator animator;
    private AvatarCallback avatarCallback;
    private Hideable itemCallback;
    private MessageType messageType;
    private long msgId;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp wide, e.g. 8 px at density 2.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setMessageListAvatarCallBack(AvatarCallback callback) {
        avatarCallback = callback;
    }

    public void setMessageListItemCallBack(Hideable callback) {
        itemCallback = callback;
    }

    public void setMessageType(MessageType type) {
        messageType = type;
    }

    public void setMsgId(long id) {
        msgId = id;
    }

    /** Fills the ring up to {@code target} percent in {@code duration} ms, then hides it. */
    public void setProgressWithAnimation(float target, int duration) {
        // A new run first stops the old one, whose listener then sees the cancel and skips the
        // hide.
        cancel();
        animator = ValueAnimator.ofFloat(0f, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel too, so this flag is what
            // keeps a cancelled run from hiding the row.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && itemCallback != null) {
                    itemCallback.hide();
                }
            }
        });
        animator.start();
    }

    /** Stops the countdown where it is. */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so the oval is pulled in by half the stroke
        // width to keep the whole ring inside the view; with an 8 px stroke it is inset 4 px.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // progress is a percentage: the arc starts at the top (-90 degrees) and sweeps clockwise,
        // so 25 gives 90 degrees and 100 a full circle.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
