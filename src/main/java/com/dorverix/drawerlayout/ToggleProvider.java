package com.dorverix.drawerlayout;

/**
 * An activity that supplies its own ToggleImpl to DrawerToggle.
 */
public interface ToggleProvider {
    ToggleImpl getToggleImpl();
}
