/*
 * Adapter wrapper that shows each group's children as rows of a grid. Groups pass straight through
 * to the wrapped adapter, while each child row is a horizontal LinearLayout holding up to
 * columnCount cells that the wrapped adapter builds. Row counts and cell sizes come from fields
 * the grid view fills during measure, so rows follow the latest measure. Cell clicks go through
 * position tags on each cell and one shared click listener, since rows themselves are not
 * selectable.
 */
package com.dorverix.stickheaderlistview;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;

import com.dorverix.R;

/**
 * Used internally by the grid view. Wraps an {@link ExpandableListAdapter} and groups the
 * children of each group into rows.
 */
final class GridChildAdapter extends AnimatedExpandableListAdapter {
    private final ExpandableListAdapter wrappedAdapter;
    final AnimatedExpandableGridView gridView;

    /**
     * One listener is shared by every cell and reads back the position tags set in
     * getRealChildView.
     */
    private View.OnClickListener childClickListener = new GridChildClickListener(this);

    GridChildAdapter(final AnimatedExpandableGridView gridView, final ExpandableListAdapter adapter) {
        this.gridView = gridView;
        this.wrappedAdapter = adapter;
    }

    @Override
    public final int getChildSubType(final int groupPosition, final int childPosition) {
        // Cell types come from the wrapped adapter when it exposes them; otherwise every cell has
        // type 0, and there is one type.
        return wrappedAdapter instanceof BaseExpandableListAdapter ? ((BaseExpandableListAdapter) wrappedAdapter).getChildType(
            groupPosition, childPosition) : 0;
    }

    @Override
    public final int getChildSubTypeCount() {
        return wrappedAdapter instanceof BaseExpandableListAdapter ? ((BaseExpandableListAdapter) wrappedAdapter).getChildTypeCount() : 1;
    }

    @Override
    public final int getGroupCount() {
        return wrappedAdapter.getGroupCount();
    }

    @Override
    public final int getRealChildrenCount(final int groupPosition) {
        // Rows are children divided by columns, rounded up: 7 children in 3 columns give 3 rows,
        // and 0 children give 0. A positive numColumns recomputes the count and replaces the
        // columnCount result. Before the first measure columnCount is -1, so with numColumns -1
        // each child is counted as its own row.
        int numRows = wrappedAdapter.getChildrenCount(groupPosition);
        int rows = numRows;
        if (gridView.columnCount != -1) {
            numRows = rows;
            rows = 0;
            if (numRows > 0) {
                rows = (numRows + gridView.columnCount - 1) / gridView.columnCount;
            }
        }
        if (gridView.numColumns > 0) {
            rows = numRows / gridView.numColumns;
            if ((numRows % gridView.numColumns) > 0) rows++;
        }
        return rows;
    }

    @Override
    public final Object getGroup(final int groupPosition) {
        return wrappedAdapter.getGroup(groupPosition);
    }

    @Override
    public final Object getChild(final int groupPosition, final int childPosition) {
        return wrappedAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public final long getGroupId(final int groupPosition) {
        return wrappedAdapter.getGroupId(groupPosition);
    }

    @Override
    public final long getChildId(final int groupPosition, final int childPosition) {
        return wrappedAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public final boolean hasStableIds() {
        // Rows regroup whenever the column count changes, so ids are reported as unstable.
        return false;
    }

    @Override
    public final View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
        return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @SuppressLint("InlinedApi")
    @Override
    public final View getRealChildView(final int groupPosition, final int realChildPosition, final View convertView, final ViewGroup parent) {
        // Compose a new view that hosts all of the views for the corresponding columns. Compose
        // this view so that it looks like one of the row views.
        LinearLayout rowView;
        // A recycled row is reused only when it is a LinearLayout.
        if (convertView != null && convertView instanceof LinearLayout) {
            rowView = (LinearLayout) convertView;
        } else {
            rowView = new LinearLayout(gridView.getContext());
        }

        // Only new rows lack layout params, so padding and centring are set once; half the
        // vertical spacing above and below gives a full gap between neighbouring rows.
        if (rowView.getLayoutParams() == null) {
            rowView.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            rowView.setPadding(0, gridView.verticalSpacing / 2, 0, gridView.verticalSpacing / 2);
            rowView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        final int childrenCount = wrappedAdapter.getChildrenCount(groupPosition);
        int childCount = 0;
        // Row r covers child indices columnCount * r through columnCount * (r + 1) - 1; with 3
        // columns, row 2 covers children 6, 7 and 8.
        for (int childItemPosition = gridView.columnCount * realChildPosition; childItemPosition < (gridView.columnCount * (realChildPosition + 1)); childItemPosition++) {
            View subConvertView = null;
            // The cell already in this slot is detached so it can be offered to the wrapped
            // adapter and then added back at the same index.
            if (childCount < rowView.getChildCount()) subConvertView = rowView.getChildAt(childCount);
            if (subConvertView != null) {
                ((ViewGroup) subConvertView.getParent()).removeView(subConvertView);
            }

            View v;
            if (childItemPosition < childrenCount) {
                // Only cells with a plain, unkeyed tag are offered for reuse; the others are
                // rebuilt.
                if (subConvertView != null && subConvertView.getTag() == null) {
                    // Views without a tag are not reused.
                    subConvertView = null;
                }
                // The last-child flag is true only for the group's final child, such as child 6 of
                // 7.
                v = wrappedAdapter.getChildView(groupPosition,
                    childItemPosition, childItemPosition == childrenCount - 1,
                    subConvertView, parent);
                // The keyed tag holds the child's data item.
                v.setTag(R.id.gridViewAdapterRef, wrappedAdapter.getChild(groupPosition, childItemPosition));
            } else {
                // Empty placeholder filling the rest of the row.
                v = new View(gridView.getContext());
                // With 7 children and 3 columns, row 2 gets placeholders for indices 7 and 8, so
                // the real cell keeps its column width.
                v.setTag(R.id.gridViewAdapterRef, null);
            }
            // Index 12 is the thirteenth row; while not animating, its cells span the full row
            // width instead of one column.
            if (realChildPosition == 12 && !gridView.getAnimating()) {
                v.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (!(v.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                // Cells already holding LinearLayout params keep them. Otherwise the height
                // follows a positive aspect ratio, so width 102 at ratio 1.5 gives 153 px, and the
                // weight of 1 shares any width left over in the row.
                int iHeight = gridView.aspectRatio > 0 ? (int) (gridView.columnWidth * gridView.aspectRatio) : ViewGroup.LayoutParams.WRAP_CONTENT;
                v.setLayoutParams(new LinearLayout.LayoutParams(gridView.columnWidth, iHeight, 1));
            }
            // Half the spacing on each side makes the gap between two neighbouring cells equal the
            // full actualHorizontalSpacing.
            v.setPadding(gridView.actualHorizontalSpacing / 2, 0, gridView.actualHorizontalSpacing / 2, 0);

            // Position tags are set only for real cells, and only while a listener exists;
            // placeholders stay unclickable.
            if (gridView.childClickListener != null && childItemPosition < childrenCount) {
                // Add positions to the view tree for the click listener
                v.setTag(R.id.gridViewAdapterGroup, groupPosition);
                v.setTag(R.id.gridViewAdapterChild, childItemPosition);
                v.setTag(R.id.gridViewAdapterId, getChildId(groupPosition, childItemPosition));
                v.setOnClickListener(childClickListener);
            }
            // Adding at childCount keeps the cells in column order, in the slot emptied above.
            rowView.addView(v, childCount);
            childCount++;
        }
        return rowView;
    }

    @Override
    public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
        // Rows are never selectable; clicks are handled per cell.
        return false;
    }

    @Override
    public final void registerDataSetObserver(final DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Observers go on both adapters, so changes in the wrapped data also reach the list.
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public final void unregisterDataSetObserver(final DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public final boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public final void onGroupExpanded(final int groupPosition) {
        wrappedAdapter.onGroupExpanded(groupPosition);
    }

    @Override
    public final void onGroupCollapsed(final int groupPosition) {
        wrappedAdapter.onGroupCollapsed(groupPosition);
    }

    @Override
    public final long getCombinedChildId(final long groupId, final long childId) {
        // Child ids always carry the top bit and group ids never do, so a child and a group never
        // share a combined id; the group id keeps 31 bits in the upper half.
        return 0x8000000000000000L | ((groupId & 0x7FFFFFFF) << 32) | (childId & 0xFFFFFFFF);
    }

    @Override
    public final long getCombinedGroupId(final long groupId) {
        // The group id sits in bits 32 to 62, with the top bit clear.
        return (groupId & 0x7FFFFFFF) << 32;
    }
}
