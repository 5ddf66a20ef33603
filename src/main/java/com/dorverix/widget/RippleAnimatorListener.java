/*
 * Listener on a ripple animation that finishes the gesture when the animation ends: it may run a
 * deferred click, clears the ripple unless it is persistent, and releases the child's pressed
 * state.
 */
package com.dorverix.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dorverix.ui.ConversationListListView;

final class RippleAnimatorListener extends AnimatorListenerAdapter {
    final MaterialRippleLayout rippleLayout;
    private final Runnable endAction;

    RippleAnimatorListener(MaterialRippleLayout layout, Runnable action) {
        super();
        this.rippleLayout = layout;
        this.endAction = action;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The end action runs only when delayClick is set; otherwise it is skipped here.
        if (this.endAction != null && this.rippleLayout.delayClick) {
            this.endAction.run();
        }
        if (!this.rippleLayout.persistentRipple) {
        	// Radius 0 and the default color reset the ripple for the next touch.
        	this.rippleLayout.setRadius(0.0F);
        	this.rippleLayout.setRippleColor(Integer.valueOf(this.rippleLayout.defaultRippleColor));
        }
        ConversationListListView.touchInterceptDefault = false;
        this.rippleLayout.childView.setPressed(false);
    }
}
