/*
 * Switches the theme activity to its second tab, index 1, when the attached view is clicked.
 */
package com.dorverix.store;

import android.view.View;

final class SecondTabClickListener implements View.OnClickListener {
    final ThemeTabActivity activity;
    
    SecondTabClickListener(final ThemeTabActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.setCurrentTab(1);
    }
}
