/*
 * Pages a fixed list of already built Views for the theme tabs. Each page's View is its own key:
 * instantiateItem adds it to the container and returns it, isViewFromObject compares by identity,
 * and destroyItem removes it. Pages are therefore reattached rather than rebuilt.
 */
package com.dorverix.store;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class ThemeTabPagerAdapter extends PagerAdapter
{
    final ThemeTabActivity activity;
    private List pages;
    
    public ThemeTabPagerAdapter(final ThemeTabActivity activity, final List pages) {
        this.activity = activity;
        this.pages = pages;
    }
    
    @Override
    public final int getCount() {
        return this.pages.size();
    }
    
    @Override
    public final Object instantiateItem(final ViewGroup viewGroup, final int position) {
        viewGroup.addView((View)this.pages.get(position), 0);
        return this.pages.get(position);
    }
    
    @Override
    public final boolean isViewFromObject(final View view, final Object o) {
        return view == o;
    }
    
    @Override
    public final void destroyItem(final ViewGroup viewGroup, final int position, final Object o) {
        viewGroup.removeView((View)o);
    }
}
