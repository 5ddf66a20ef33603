/*
 * Callbacks the hosting activity provides to NavigationFragment: registration on attach, the mode
 * that selects the item set, and taps reported by list position.
 */
package com.dorverix.drawerlayout;

public interface NavigationHost {
    void registerFragment(NavigationFragment fragment);
    NavigationMode currentMode();
    void onItemSelected(int position);
}
