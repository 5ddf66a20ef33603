/*
 * Replaces its parent's view-tree search with the ActionBar's own up-indicator and description
 * calls, while keeping the inherited context, theme indicator and availability checks.
 */
package com.dorverix.drawerlayout;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * The activity's own action bar from API 18, which takes the up indicator directly.
 */
final class ToggleImplJellyBean extends ToggleImplHoneycomb {
    ToggleImplJellyBean(Activity activity) {
        super(activity);
    }

    @Override
    public void applyIndicator(Drawable indicator, int contentDescRes) {
        ActionBar actionBar = activity.getActionBar();
        // With no action bar, both calls are skipped and nothing changes.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(indicator);
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }

    @Override
    public void setActionBarDescription(int contentDescRes) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }
}
