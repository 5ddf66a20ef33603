/*
 * Switches the theme activity to its first tab, index 0, when the attached view is clicked.
 */
package com.dorverix.store;

import android.view.View;

final class FirstTabClickListener implements View.OnClickListener {
    final ThemeTabActivity activity;
    
    FirstTabClickListener(final ThemeTabActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.setCurrentTab(0);
    }
}
