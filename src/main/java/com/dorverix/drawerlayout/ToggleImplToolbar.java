/*
 * Shows the indicator on a Toolbar, which always counts as available. The context is the toolbar's
 * own, and the navigation icon present at construction is kept as the default indicator.
 */
package com.dorverix.drawerlayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

/**
 * Shows the indicator as the toolbar's navigation icon.
 */
final class ToggleImplToolbar implements ToggleImpl {
    private final Toolbar toolbar;
    private final Drawable defaultIndicator;

    ToggleImplToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        // Captured only once here, so a navigation icon changed later is not what
        // getThemeUpIndicator returns.
        this.defaultIndicator = toolbar.getNavigationIcon();
    }

    @Override
    public Context getActionBarContext() {
        return toolbar.getContext();
    }

    @Override
    public Drawable getThemeUpIndicator() {
        return defaultIndicator;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void applyIndicator(Drawable indicator, int contentDescRes) {
        toolbar.setNavigationIcon(indicator);
        setActionBarDescription(contentDescRes);
    }

    @Override
    public void setActionBarDescription(int contentDescRes) {
        // 0 clears the description instead of being passed on as a resource id.
        if (contentDescRes == 0) {
            toolbar.setNavigationContentDescription(null);
        } else {
            toolbar.setNavigationContentDescription(contentDescRes);
        }
    }
}
