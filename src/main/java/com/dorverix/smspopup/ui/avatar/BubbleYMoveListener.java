/*
 * Moves the bubble vertically on each animation frame by passing the animated y to
 * AvatarView.moveTo, with -1 as the x argument.
 */
package com.dorverix.smspopup.ui.avatar;

import android.animation.ValueAnimator;

final class BubbleYMoveListener implements ValueAnimator.AnimatorUpdateListener {
    final AvatarView bubble;
    
    BubbleYMoveListener(final AvatarView bubble) {
        this.bubble = bubble;
    }
    @Override
	public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // Parsed as an int from its string form, so the animator must produce whole numbers;
        // "12.5" would throw NumberFormatException.
        final String string = valueAnimator.getAnimatedValue().toString();
        AvatarView.moveTo(this.bubble, -1, Integer.parseInt(string));
    }
}
