/*
 * Listens to the bubble's show animation and keeps the content layout gone while it runs. When it
 * ends, if the root layout, pending extras and count text all exist, it shows the pending count,
 * makes both layouts visible, clears hidden and fades the content in.
 */
package com.dorverix.smspopup.ui.avatar;

import android.animation.Animator;
import android.view.View;

final class BubbleShowAnimatorListener implements Animator.AnimatorListener {
	final AvatarView bubble;

	BubbleShowAnimatorListener(final AvatarView bubble) {
		this.bubble = bubble;
	}

	@Override
	public final void onAnimationCancel(Animator animator) {
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		if (this.bubble.rootLayout != null && this.bubble.pendingExtras != null
				&& this.bubble.countText != null) {
			// The badge shows the number of pending entries; for example, a size of 3 gives "3".
			this.bubble.countText.setText(String.valueOf(this.bubble.pendingExtras.size()));
			this.bubble.contentLayout.setVisibility(View.VISIBLE);
			this.bubble.rootLayout.setVisibility(View.VISIBLE);
			this.bubble.hidden = false;
			// SHOW makes animateFade fade the content layout in once the bubble has reached its
			// place.
			AvatarView.animateFade(bubble, this.bubble.contentLayout, VisibilityState.SHOW);
		}
	}

	@Override
	public final void onAnimationRepeat(Animator animator) {
	}

	@Override
	public final void onAnimationStart(Animator animator) {
		this.bubble.contentLayout.setVisibility(View.GONE);
	}
}
