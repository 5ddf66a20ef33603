/*
 * Listens to the bubble's hide animation. It hides the content layout as soon as the animation
 * starts. When the animation ends, it runs the bubble's dismissAction, if one is set, and marks
 * the bubble hidden.
 */
package com.dorverix.smspopup.ui.avatar;

import android.animation.Animator;
import android.view.View;

final class BubbleHideAnimatorListener implements Animator.AnimatorListener {
	final AvatarView bubble;

	BubbleHideAnimatorListener(final AvatarView bubble) {
		this.bubble = bubble;
	}

	@Override
	public final void onAnimationCancel(Animator animator) {
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		if (this.bubble.dismissAction != null) {
			this.bubble.dismissAction.run();
		}
		// The action runs first, so it still sees hidden in its previous state.
		this.bubble.hidden = true;

	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		if (this.bubble.contentLayout != null) {
			this.bubble.contentLayout.setVisibility(View.GONE);
		}		
	}
}
