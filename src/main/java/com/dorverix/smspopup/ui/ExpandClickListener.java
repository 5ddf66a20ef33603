/*
 * Reports a click to the fragment's host as action 100, the same callback that
 * MenuItemClickListener uses for its own action ids.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
    final ContactFragment fragment;

    ExpandClickListener(ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.host.onActionSelected(100);
    }
}
