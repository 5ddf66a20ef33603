package com.dorverix.drawerlayout;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Where DrawerToggle shows its indicator: a toolbar or the activity's action bar.
 */
public interface ToggleImpl {
    Context getActionBarContext();

    Drawable getThemeUpIndicator();

    boolean isAvailable();

    void applyIndicator(Drawable indicator, int contentDescRes);

    void setActionBarDescription(int contentDescRes);
}
