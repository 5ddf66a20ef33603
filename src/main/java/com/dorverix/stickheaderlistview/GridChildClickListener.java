package com.dorverix.stickheaderlistview;

import android.view.View;

import com.dorverix.R;

/**
 * The child click listener needs to take all the attributes we put into the tree and pass around the parameters we actually
 * use to call the underlying {@link android.widget.ExpandableListView.OnChildClickListener}.
 */
final class GridChildClickListener implements View.OnClickListener {
    /**
     * Turns the position tags written in getRealChildView back into a call to the grid's
     * OnChildClickListener.
     */
    final GridChildAdapter gridAdapter;

    GridChildClickListener(final GridChildAdapter gridAdapter) {
        this.gridAdapter = gridAdapter;
    }

    @Override
    public final void onClick(final View v) {
        // Filler cells carry positions too, beyond the group's last real child.
        final int groupPosition = (Integer) v.getTag(R.id.gridViewAdapterGroup);
        final int childPosition = (Integer) v.getTag(R.id.gridViewAdapterChild);
        final Object object = v.getTag(R.id.gridViewAdapterId);
        // The id tag is parsed from its string form, and 0 is used when the tag is absent.
        final long id = object != null ? Long.parseLong(object.toString()) : 0;
        gridAdapter.gridView.childClickListener.onChildClick(gridAdapter.gridView, v, groupPosition, childPosition, id);
    }
}
