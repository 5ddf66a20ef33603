/*
 * Finishes an expansion when its height animation ends: clearing the animating flag and notifying
 * the adapter makes the list swap the single container row for the real children, and tag 0 lets
 * the container start another animation.
 */
package com.dorverix.stickheaderlistview;

import android.view.animation.Animation;

final class ExpandEndListener implements Animation.AnimationListener{

	private final StickyHeaderContainer headerView;
	private final int groupPosition;
	final AnimatedExpandableListAdapter adapter;

	ExpandEndListener(AnimatedExpandableListAdapter adapter,int groupPosition,
			StickyHeaderContainer headerView) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.headerView = headerView;
	}

	public final void onAnimationEnd(Animation animation) {
		this.adapter.getGroupState(this.groupPosition).visible = false;
		this.adapter.notifyDataSetChanged();
		this.headerView.setTag(0);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}

}
