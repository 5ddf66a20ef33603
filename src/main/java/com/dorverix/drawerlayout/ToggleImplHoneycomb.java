/*
 * Drives the indicator through the activity's ActionBar: the context and theme up indicator come
 * from it, and availability is simply whether one exists. applyIndicator walks the siblings of the
 * home view and sets the drawable on each ImageView among them, then sets the description on their
 * shared parent. The activity field is package-visible so that the API 18 subclass can reuse it.
 */
package com.dorverix.drawerlayout;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The activity's own action bar on API 11 to 17, which has no call to set the up indicator: the
 * indicator goes into the image view beside the home icon.
 */
class ToggleImplHoneycomb implements ToggleImpl {
    final Activity activity;

    ToggleImplHoneycomb(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final Context getActionBarContext() {
        ActionBar actionBar = activity.getActionBar();
        return actionBar != null ? actionBar.getThemedContext() : activity;
    }

    @Override
    public final Drawable getThemeUpIndicator() {
        // Reads homeAsUpIndicator from the themed context so the drawable matches the action bar's
        // theme, and recycles the array after the single read.
        TypedArray a = getActionBarContext().obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
        Drawable indicator = a.getDrawable(0);
        a.recycle();
        return indicator;
    }

    @Override
    public final boolean isAvailable() {
        return activity.getActionBar() != null;
    }

    @Override
    public void applyIndicator(Drawable indicator, int contentDescRes) {
        View home = activity.findViewById(android.R.id.home);
        if (home != null && home.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) home.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // Every sibling image view other than home gets the drawable, not just the first
                // one found.
                if (child != home && child instanceof ImageView) {
                    ((ImageView) child).setImageDrawable(indicator);
                }
            }
        }
        setActionBarDescription(contentDescRes);
    }

    @Override
    public void setActionBarDescription(int contentDescRes) {
        View home = activity.findViewById(android.R.id.home);
        // A description of 0 clears it rather than being looked up as a string resource.
        if (home != null && home.getParent() instanceof View) {
            ((View) home.getParent()).setContentDescription(contentDescRes == 0 ? null : activity.getString(contentDescRes));
        }
    }
}
