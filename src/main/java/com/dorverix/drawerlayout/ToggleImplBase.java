/*
 * Fallback ToggleImpl with no action bar: it reports itself unavailable, gives no theme indicator
 * and ignores indicator and description calls, while the activity still serves as the context.
 */
package com.dorverix.drawerlayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Before API 11 there is no action bar to show the indicator in.
 */
final class ToggleImplBase implements ToggleImpl {
    private final Activity activity;

    ToggleImplBase(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getActionBarContext() {
        return activity;
    }

    @Override
    public Drawable getThemeUpIndicator() {
        // null because there is no themed up indicator here to fall back to.
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void applyIndicator(Drawable indicator, int contentDescRes) {
    }

    @Override
    public void setActionBarDescription(int contentDescRes) {
    }
}
