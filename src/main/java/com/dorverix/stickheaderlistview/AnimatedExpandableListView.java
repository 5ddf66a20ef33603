/*
 * Expandable list view that can expand and collapse groups with an animation run by an
 * AnimatedExpandableListAdapter. setAdapter links that adapter back to this view, and the animate
 * methods start the adapter's expand or collapse animation, refresh the list and expand the group.
 * When the group header is off-screen or sits at or below the list's bottom edge, they use the
 * plain expand or collapse instead. The animating flag is stored here so callers and subclasses
 * can pick between the two paths.
 */
package com.dorverix.stickheaderlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    private AnimatedExpandableListAdapter adapter;
    /**
     * Public, and also reachable through getAnimating and setAnimating; the grid subclass and its
     * adapter read it.
     */
    public boolean animating;

    public AnimatedExpandableListView(final Context context) {
        super(context);
    }

    public AnimatedExpandableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);

        if (!(adapter instanceof AnimatedExpandableListAdapter)) {
            throw new ClassCastException(adapter.toString()
                + " must implement AnimatedExpandableListAdapter");
        } else {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
            // Gives the adapter a reference back to this view.
            this.adapter.listView = this;
        }
    }

    public final boolean animateExpandGroup(int groupPos) {
        // If the group view reaches past the bottom of the list, expand without animation.
        final int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        if (groupFlatPos != -1) {
            // Turns the group's flat position into an index among on-screen child views; it is
            // negative or past getChildCount() when the header is off-screen.
            final int childFlatPos = groupFlatPos - getFirstVisiblePosition();
            int lastChild = childFlatPos;
            if (lastChild < getChildCount()) {
                final View lastChildView = getChildAt(lastChild);
                // getChildAt returns null for indices out of range, which covers a header above
                // the screen; a header at or below the bottom edge resets the stored collapsed
                // height and expands without animation.
                if (lastChildView != null && lastChildView.getBottom() >= getBottom()) {
                    adapter.resetCollapsedHeight(groupPos);
                    return expandGroup(groupPos);
                }
            }
        }
        // The animation starts at child 0, and notifyDataSetChanged makes the list ask the adapter
        // for its rows again.
        AnimatedExpandableListAdapter.startExpandAnimation(adapter, groupPos, 0);
        adapter.notifyDataSetChanged();
        return expandGroup(groupPos);
    }

    public final boolean animateCollapseGroup(int groupPos) {
        final int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        if (groupFlatPos != -1) {
            final int childFlatPos = groupFlatPos - getFirstVisiblePosition();
            // Headers above or below the visible range collapse immediately.
            if (childFlatPos < 0 || childFlatPos >= getChildCount()) {
                return collapseGroup(groupPos);
            } else {
                final View lastChildView = getChildAt(childFlatPos);
                if (lastChildView.getBottom() >= getBottom()) {
                    return collapseGroup(groupPos);
                }
            }
        }

        // The first visible row sets where the collapse starts: that child if it belongs to this
        // group, otherwise child 0, including when the row is a group header.
        long packedPos = getExpandableListPosition(getFirstVisiblePosition());
        int firstChildPos = getPackedPositionChild(packedPos);
        int firstGroupPos = getPackedPositionGroup(packedPos);
        if ((firstChildPos == -1) || (firstGroupPos != groupPos))
            firstChildPos = 0;

        AnimatedExpandableListAdapter.startCollapseAnimation(adapter, groupPos, firstChildPos);
        adapter.notifyDataSetChanged();
        // collapseGroup is not called on this path, so this reports the current expanded state.
        return isGroupExpanded(groupPos);
    }

    public final boolean getAnimating() {
        return animating;
    }

    public final void setAnimating(boolean b) {
        animating = b;
    }

}
