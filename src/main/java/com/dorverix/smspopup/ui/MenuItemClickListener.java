/*
 * Holds the display state of one action button (label, visibility, expanded flag) and reports its
 * action id to the fragment's host when clicked.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {
    final ContactFragment fragment;
    public String label;
    private final int actionId;
    public int visibility;
    public boolean expanded;

    public MenuItemClickListener(ContactFragment contactFragment, int i, String[] labelArray) {
        this.fragment = contactFragment;
        this.visibility = View.VISIBLE;
        this.actionId = i;
        this.expanded = false;
        // These checks and the label lookup all use the given actionId.
        if (actionId == 4 || actionId == 5 || actionId == 8) {
            this.expanded = true;
        }
        // An id past the end of the array leaves the label null. For example, id 5 with four
        // labels gives expanded true and a null label.
        if (actionId < labelArray.length) {
            this.label = labelArray[actionId];
        }
        // Action 0 starts hidden.
        if (actionId == 0) {
            int i2 = View.GONE;
            this.visibility = i2;
        }
    }

    @Override
    public final void onClick(View view) {
        this.fragment.host.onActionSelected(this.actionId);
    }
}
