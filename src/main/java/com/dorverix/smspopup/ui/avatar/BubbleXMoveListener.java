/*
 * Moves the bubble horizontally on each animation frame by passing the animated x to
 * AvatarView.moveTo, with -1 as the y argument.
 */
package com.dorverix.smspopup.ui.avatar;

import android.animation.ValueAnimator;

final class BubbleXMoveListener implements ValueAnimator.AnimatorUpdateListener {
    final AvatarView bubble;
    
    BubbleXMoveListener(final AvatarView bubble) {
        this.bubble = bubble;
    }
    @Override
	public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // Parsed as an int from its string form, so the animator must produce whole numbers;
        // "12.5" would throw NumberFormatException.
        final String string = valueAnimator.getAnimatedValue().toString();
        AvatarView.moveTo(this.bubble, Integer.parseInt(string), -1);
    }
}
