package com.dorverix.drawerlayout;

import android.view.View;

/**
 * Drawer events as DrawerLayout forwards them: the slide offset runs from 0 (closed) to 1 (open).
 */
public interface DrawerSlideListener {
    void onDrawerSlide(float offset);

    void onDrawerOpened(View drawerView);

    void onDrawerClosed(View drawerView);
}
