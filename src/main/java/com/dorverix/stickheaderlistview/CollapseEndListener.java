/*
 * Finishes a collapse when its height animation ends. It clears the group's animating flag,
 * collapses the group in the list and refreshes the adapter so that rows are rebuilt from the real
 * children. It then forgets the stored collapsed height and sets the container's tag back to 0 so
 * a later animation can start on it.
 */
package com.dorverix.stickheaderlistview;

import android.view.animation.Animation;
import android.widget.ExpandableListView;

final class CollapseEndListener implements Animation.AnimationListener {

	private final int groupPosition;
	private final ExpandableListView listView;
	private final GroupState groupState;
	final AnimatedExpandableListAdapter adapter;
	private final StickyHeaderContainer headerView;

	CollapseEndListener(AnimatedExpandableListAdapter adapter,int groupPosition,
			ExpandableListView listView, GroupState groupState,
			StickyHeaderContainer headerView) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.listView = listView;
		this.groupState = groupState;
		this.headerView = headerView;
	}

	public final void onAnimationEnd(Animation animation) {
		this.adapter.getGroupState(this.groupPosition).visible = false;
		this.listView.collapseGroup(this.groupPosition);
		this.adapter.notifyDataSetChanged();
		this.groupState.collapsedHeight = -1;
		headerView.setTag(0);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}

}
