/*
 * One drawer row: a title and an icon, both of which may be null, plus the fragment that created
 * it.
 */
package com.dorverix.drawerlayout;

import android.graphics.drawable.Drawable;

public final class NavigationItem {
    public Drawable icon;
    final NavigationFragment fragment;
    public String title;

    public NavigationItem(NavigationFragment fragment) {
        this.fragment = fragment;
    }
}
