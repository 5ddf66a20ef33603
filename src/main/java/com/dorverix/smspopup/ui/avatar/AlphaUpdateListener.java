/*
 * Fades one view by copying each frame of a ValueAnimator onto that view's alpha.
 */
package com.dorverix.smspopup.ui.avatar;

import android.animation.ValueAnimator;
import android.view.View;

final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final AvatarView bubble;
    private final View createSingleLineTitle;
    
    AlphaUpdateListener(final AvatarView bubble, final View createSingleLineTitle) {
        this.bubble = bubble;
        this.createSingleLineTitle = createSingleLineTitle;
    }
    @Override
	public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The animated value is read through its string form, so any numeric animator value works,
        // but a non-numeric one would throw NumberFormatException.
        final float alpha = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
        this.createSingleLineTitle.setAlpha(alpha);
    }
}
