/*
 * Wraps a two-level list adapter so that a group's children can be animated open or shut. While a
 * group animates, its GroupState is marked visible and the list is told it has lastChildIndex + 1
 * children. Rows before lastChildIndex get zero height. The row at lastChildIndex is a
 * StickyHeaderContainer that measures and draws the real children itself while a HeightAnimation
 * resizes it. The static start and stop methods only set state; the animation begins the next time
 * the list asks for child views, and the end listeners clear the flag again. Subclasses supply
 * rows through getRealChildrenCount and getRealChildView.
 */
package com.dorverix.stickheaderlistview;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

public abstract class AnimatedExpandableListAdapter extends
		BaseExpandableListAdapter {
	AnimatedExpandableListView listView;
	/**
	 * Keyed by group position and filled on first access by getGroupState; the shown code never
	 * removes entries, so state stays with a position rather than with a group's data.
	 */
	private SparseArray groupStates = new SparseArray();

	/**
	 * Subclasses override these two instead of the final getChildType and getChildTypeCount, which
	 * keep type 0 for the animation container.
	 */
	public int getChildSubType(int groupPosition, int childPosition) {
		return 0;
	}

	public int getChildSubTypeCount() {
		return 1;
	}

	/**
	 * Creates and stores a fresh GroupState the first time a position is asked for, so callers
	 * never get null.
	 */
	final GroupState getGroupState(int groupPosition) {
		Object state = (GroupState) this.groupStates.get(groupPosition);
		if (state == null) {
			state = new GroupState();
			this.groupStates.put(groupPosition, state);
		}
		return (GroupState)state;
	}

	/**
	 * -1 means no stored height, so the next collapse measures the children again instead of
	 * starting from a saved height.
	 */
	public final void resetCollapsedHeight(int groupPosition) {
		getGroupState(groupPosition).collapsedHeight = -1;
	}

	// Marks the group as animating open; the dummy view always starts at child 0.
	static void startExpandAnimation(AnimatedExpandableListAdapter adapter, int groupPosition,
			int firstChildPosition) {
		GroupState state = adapter.getGroupState(groupPosition);
		state.visible = true;
		state.lastChildIndex = 0;
		state.animateOpen = true;
	}

	/**
	 * Puts the container at firstChildPosition: earlier rows shrink to zero height, and the
	 * container draws the children from firstChildPosition onward.
	 */
	static void startCollapseAnimation(AnimatedExpandableListAdapter adapter, int groupPosition,
			int firstChildPosition) {
		GroupState state = adapter.getGroupState(groupPosition);
		state.visible = true;
		state.lastChildIndex = firstChildPosition;
		state.animateOpen = false;
	}

	static void stopAnimation(AnimatedExpandableListAdapter adapter, int groupPosition) {
		adapter.getGroupState(groupPosition).visible = false;
	}
	
	/**
	 * Real subtypes shift up by one so they never share the container's type, e.g. subtype 0 is
	 * reported as type 1.
	 */
	@Override
	public final int getChildType(int groupPosition, int childPosition) {
		if (getGroupState(groupPosition).visible)
			return 0;
		return getChildSubType(groupPosition, childPosition) + 1;
	}
	
	@Override
	public final int getChildTypeCount() {
		return 1 + getChildSubTypeCount();
	}

	@Override
	public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final GroupState groupState = getGroupState(groupPosition);

		View childView;
		if (groupState.visible) {
			// Only a container can be reused here; the -1 width fills the list, and the height
			// stays 0 until an animation sets it.
			if ((convertView == null) || (!(convertView instanceof StickyHeaderContainer))) {
				childView = new StickyHeaderContainer(parent.getContext());
				childView.setLayoutParams(new AbsListView.LayoutParams(-1, 0));
			} else {
				childView = convertView;
			}
			// getChildrenCount reports lastChildIndex + 1 rows, so only the last reported row
			// becomes the container and every earlier row takes the zero-height branch below.
			if (childPosition >= groupState.lastChildIndex) {
				ExpandableListView expListView = (ExpandableListView) parent;
				final StickyHeaderContainer container = (StickyHeaderContainer) childView;
				// Cleared first so that repeated calls during layout do not stack the same
				// children twice.
				container.clearChildViews();
				if (expListView.getDivider() != null) {
					container.setDivider(expListView.getDivider(),
							parent.getMeasuredWidth(),
							expListView.getDividerHeight());
				} else {
					container.setDivider(null, parent.getMeasuredWidth(),
							expListView.getDividerHeight());
				}
				int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
				// Width is measured as exactly the list's inner width (mode 1 << 30), and height
				// is unbounded (mode 0) so that each child reports its natural height.
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, 1073741824);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
				// Measuring stops once the running total reaches the list's height, since further
				// rows could not be seen.
				int maxHeight = parent.getHeight();
				
				int childCount = getRealChildrenCount(groupPosition);
				
				int totalHeight = 0;
				int remaining = 0;
				
				for (int childIndex = groupState.lastChildIndex; childIndex < childCount; childIndex++) {
					childView = getRealChildView(groupPosition, childIndex, null, parent);
					childView.measure(widthMeasureSpec, heightMeasureSpec);
					totalHeight += childView.getMeasuredHeight();
					if (totalHeight >= maxHeight) {
						container.addChildView(childView);
						// estimate the height of the remaining, unmeasured children
						remaining = childCount - childIndex - 1;
						// Example: lastChildIndex 0, 10 children of height 100 and a list height
						// of 300 stop at index 2 with 300; 7 remain at an average of 300 / 3, so
						// the total becomes 1000.
						totalHeight += remaining * (totalHeight / (childIndex - groupState.lastChildIndex + 1));
						break;
					}
					container.addChildView(childView);
				}

				// Tag 1 means an expansion is running, 2 a collapse, and 0 or null neither; each
				// animation frame relayouts the list and calls back here, and this check keeps a
				// new animation from being started each time.
				int type = (Integer)container.getTag() == null ? 0 : (Integer)container.getTag();
				if (groupState.animateOpen && (type != 1) ) {
					int count = getRealChildrenCount(groupPosition);
					HeightAnimation heightAnimation = new HeightAnimation(container,0,totalHeight,groupState);
					// Duration is 70 ms per child, kept between 250 and 400: 3 children give 250,
					// 5 give 350, 10 give 400.
					heightAnimation.setDuration(count*70>400?400:(count*70<250?250:count*70));
					heightAnimation.setAnimationListener(new ExpandEndListener(this, groupPosition,container));
					container.startAnimation(heightAnimation);
					container.setTag(1);
				}  else	if (!groupState.animateOpen && (type != 2 )) {
					// A stored height, updated on each frame by HeightAnimation, is reused so that
					// a collapse interrupting an expansion starts from the current height rather
					// than the full measure.
					if (groupState.collapsedHeight == -1) {
						groupState.collapsedHeight = totalHeight;
					}
					int count = getRealChildrenCount(groupPosition);
					HeightAnimation heightAnimation = new HeightAnimation(container,groupState.collapsedHeight,0,groupState);
					heightAnimation.setDuration(count*70>400?400:(count*70<250?250:count*70));
					heightAnimation.setAnimationListener(new CollapseEndListener(this, groupPosition, expListView, groupState,container));
					container.startAnimation(heightAnimation);
					container.setTag(2);
				}
				return container;
			} else {
				// Rows before the container take no space while the group animates.
				childView.getLayoutParams().height = 0;
				return childView;
			}
		} else {
			childView = getRealChildView(groupPosition, childPosition, convertView,
					parent);
		}
		return childView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		GroupState groupState = getGroupState(groupPosition);
		// During an expansion lastChildIndex is 0, so the list sees a single child row, the
		// container.
		if (groupState.visible)
			return groupState.lastChildIndex + 1;
		return getRealChildrenCount(groupPosition);
	}

	public abstract int getRealChildrenCount(int groupPosition);

	public abstract View getRealChildView(int groupPosition, int childPosition,
			View convertView, ViewGroup parent);
}
