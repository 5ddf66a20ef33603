/*
 * Toggles a smiley group with the grid's own openGroup or closeGroup, based on whether the group
 * is expanded, and returns true so ExpandableListView's default expand and collapse does not also
 * run.
 */
package com.dorverix.ui;

import android.view.View;
import android.widget.ExpandableListView;

final class SmileyGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final SmileyView view;

    SmileyGroupClickListener(SmileyView smileyView) {
        this.view = smileyView;
    }

    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        if (this.view.emojiGrid.isGroupExpanded(groupPosition)) {
            this.view.emojiGrid.closeGroup(groupPosition);
        } else {
            this.view.emojiGrid.openGroup(groupPosition);
        }
        return true;
    }
}
