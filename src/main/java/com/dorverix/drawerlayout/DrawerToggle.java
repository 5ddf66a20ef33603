/*
 * Links the 0x800003 drawer of a DrawerLayout to the navigation indicator in the action bar or
 * toolbar. The constructor picks one ToggleImpl strategy: a toolbar if one is given (also wiring
 * its navigation click), an activity that supplies its own, or one chosen by SDK level. Drawer
 * slide, open and close callbacks drive the arrow indicator's progress and swap the content
 * description. syncState sets the indicator from the drawer's current state and applies it.
 */
package com.dorverix.drawerlayout;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorverix.R;

public final class DrawerToggle implements DrawerSlideListener{
    /**
     * Fixed at construction; every indicator and description update goes through it.
     */
    private final ToggleImpl impl;
    private IndicatorDrawable indicator;
    private int indicatorColor;
    private Drawable drawable;
    private final int openIndicatorRes;
    private final int closeIndicatorRes;
    /**
     * When false, syncState and the open/close callbacks still move the arrow but leave the
     * applied indicator and content description alone.
     */
    boolean syncIndicator;
    final DrawerLayout drawerLayout;
    private boolean hasCustomIndicator;
    /**
     * Latches to true the first time impl reports it is unavailable; after that isAvailable is no
     * longer queried.
     */
    private boolean fallbackUsed;
    NavigationMode navigationMode;
    View.OnClickListener navClickListener;

    /**
     * Strategy order matters: a toolbar takes priority even when the activity implements
     * ToggleProvider, and SDK 18 is checked before 11 so newer devices get the JellyBean variant.
     * The initial drawable is the theme's up indicator until setIndicatorDrawable replaces it.
     */
    private DrawerToggle(final Activity activity, Toolbar toolbar, DrawerLayout drawerLayout,
                        final Drawable indicator, int openRes, int closeRes, int indicatorColor) {
        this.syncIndicator = true;
        this.fallbackUsed = false;
        this.navigationMode = NavigationMode.MAIN_ACTIVITY;

        if (toolbar != null) {
            this.impl = new ToggleImplToolbar(toolbar);
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this, activity));
        } else if (activity instanceof ToggleProvider) {
            this.impl = ((ToggleProvider) activity).getToggleImpl();
        } else if (Build.VERSION.SDK_INT >= 18) {
            this.impl = new ToggleImplJellyBean(activity);
        } else if (Build.VERSION.SDK_INT >= 11) {
            this.impl = new ToggleImplHoneycomb(activity);
        } else {
            this.impl = new ToggleImplBase(activity);
        }
        this.drawerLayout = drawerLayout;
        this.openIndicatorRes = openRes;
        this.closeIndicatorRes = closeRes;
        this.indicatorColor = indicatorColor;
        this.indicator = new ArrowIndicatorDrawable(impl.getActionBarContext(),indicatorColor);
        this.drawable = impl.getThemeUpIndicator();
    }
    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes, int indicatorColor) {
        this(activity, toolbar, drawerLayout, null, openRes, closeRes,indicatorColor);
    }
    /**
     * Progress is 1 for an open drawer and 0 otherwise. The description is set to the close text
     * while the drawer is open, because the next tap closes it.
     */
    public final void syncState() {
        if (this.drawerLayout.isDrawerOpen(0x800003)) {
            this.indicator.setProgress(1.0f);
        } else {
            this.indicator.setProgress(0.0f);
        }
        if (this.syncIndicator) {
            this.applyIndicator((Drawable)this.indicator, this.drawerLayout.isDrawerOpen(0x800003) ? this.closeIndicatorRes : this.openIndicatorRes);
        }
    }
    /**
     * Uses visibility rather than fully open, so a drawer that is partly slid out gets closed.
     */
    final void toggleDrawer() {
        if (this.drawerLayout.isDrawerVisible(0x800003)) {
            this.drawerLayout.closeDrawer(0x800003);
        } else {
            this.drawerLayout.openDrawer(0x800003);
        }
    }
    /**
     * Null restores the arrow indicator and clears hasCustomIndicator. Either drawable is tinted
     * with indicatorColor using SRC_IN and applied with content description 0.
     */
    public final void setIndicatorDrawable(Drawable indicatorDrawable) {
        if (indicatorDrawable == null) {
            indicatorDrawable = (Drawable) this.indicator;
            this.hasCustomIndicator = false;
        } else {
            this.hasCustomIndicator = true;
        }
        indicatorDrawable.setColorFilter(this.indicatorColor, PorterDuff.Mode.SRC_IN);
        this.drawable = indicatorDrawable;
        this.applyIndicator(this.drawable,0x00);
    }

    @Override
    public final void onDrawerSlide(float progress) {
        // Clamps to the range 0 to 1, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0.
        this.indicator.setProgress(Math.min(1.0f, Math.max(0.0f, progress)));
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        this.indicator.setProgress(1.0f);
        if (this.syncIndicator) {
            this.setActionBarDescription(this.closeIndicatorRes);
        }
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        this.indicator.setProgress(0.0f);
        if (this.syncIndicator) {
            this.setActionBarDescription(this.openIndicatorRes);
        }
    }
    private void applyIndicator(Drawable indicator, int contentDescRes) {
        if (!this.fallbackUsed) {
            if (!this.impl.isAvailable()) {
                this.fallbackUsed = true;
            }
        }
        this.impl.applyIndicator(indicator, contentDescRes);
    }
    private void setActionBarDescription(int contentDescRes) {
        this.impl.setActionBarDescription(contentDescRes);
    }
    public final void setNavigationMode(NavigationMode navigationMode){
        this.navigationMode = navigationMode;
    }
}
