/*
 * Turns a tap on the sticky header into an item click on the header row of the group owning the
 * first visible row: flat position to packed position to group, then back to that group's flat
 * position, passing the grid view's stickyHeader view and the group id from adapter2.
 */
package com.dorverix.stickheaderlistview;

import android.widget.ExpandableListView;

final class HeaderClickRunnable implements Runnable {
	final StickyHeaderExpandableGridView gridView;
	HeaderClickRunnable(StickyHeaderExpandableGridView gridView) {
		this.gridView = gridView;
	}
	public final void run() {
		int i = this.gridView.getFirstVisiblePosition();
		long packedGroupPosition = gridView.getPackedPositionForGroup(ExpandableListView.getPackedPositionGroup(gridView.getExpandableListPosition(i)));
		int j = this.gridView.getFlatListPosition(packedGroupPosition);
		this.gridView.performItemClick(gridView.stickyHeader, j, gridView.adapter2.getGroupId(ExpandableListView.getPackedPositionGroup(packedGroupPosition)));
	}
}
