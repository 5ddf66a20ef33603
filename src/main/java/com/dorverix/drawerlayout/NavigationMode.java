/*
 * Screens that host the navigation drawer; NavigationFragment uses the mode to choose the row
 * layout and item set, and DrawerToggle stores one.
 */
package com.dorverix.drawerlayout;

public enum NavigationMode {
    MAIN_ACTIVITY,
    GIF_ACTIVITY,
}
