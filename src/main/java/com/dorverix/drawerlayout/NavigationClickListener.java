package com.dorverix.drawerlayout;

import android.app.Activity;
import android.view.View;

/**
 * The toolbar's navigation button opens or closes the drawer.
 */
final class NavigationClickListener implements View.OnClickListener {
    private final DrawerToggle toggle;

    NavigationClickListener(DrawerToggle toggle, Activity activity) {
        this.toggle = toggle;
    }

    @Override
    public void onClick(View view) {
        toggle.toggleDrawer();
    }
}
