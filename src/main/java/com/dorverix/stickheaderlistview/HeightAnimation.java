/*
 * Animates a view's layout height in a straight line over the interpolated time, and writes each
 * frame's height into the shared GroupState's collapsedHeight so a following collapse can start
 * from where this one stopped.
 */
package com.dorverix.stickheaderlistview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class HeightAnimation extends Animation {
	private int heightDelta;
	private int startHeight;
	private GroupState groupState;
	private View view;

	HeightAnimation(View view, int startHeight, int endHeight,
			GroupState groupState) {
		this.startHeight = startHeight;
		this.heightDelta = (endHeight - startHeight);
		this.view = view;
		this.groupState = groupState;
		// Set at construction so that the view already has its start size before the first frame.
		this.view.getLayoutParams().height = this.startHeight;
		this.view.requestLayout();
	}

	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);
		if (interpolatedTime < 1.0F) {
			// Example: start 0, end 500 and time 0.5 give 250; the cast truncates, which is why
			// the final frame below sets the end value directly.
			int i = this.startHeight + (int) (interpolatedTime * this.heightDelta);
			this.view.getLayoutParams().height = i;
			groupState.collapsedHeight = i;
			this.view.requestLayout();
			return;
		}
		int j = this.startHeight + this.heightDelta;
		this.view.getLayoutParams().height = j;
		groupState.collapsedHeight = j;
		this.view.requestLayout();
	}
}
