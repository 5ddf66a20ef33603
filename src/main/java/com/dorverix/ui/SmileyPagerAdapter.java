/*
 * Shows a fixed list of prebuilt page views in a ViewPager; a page is added when the pager needs
 * it and removed when it leaves, but it stays in the list for reuse.
 */
package com.dorverix.ui;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

final class SmileyPagerAdapter extends PagerAdapter {
    final SmileyBottomPanel panel;
    private List pages;

    private SmileyPagerAdapter(SmileyBottomPanel smileyBottomPanel, List list) {
        this.panel = smileyBottomPanel;
        this.pages = list;
    }

    SmileyPagerAdapter(SmileyBottomPanel smileyBottomPanel, List list, byte b) {
        this(smileyBottomPanel, list);
    }

    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) this.pages.get(position));
    }

    public final void finishUpdate(View container) {
    }

    public final int getCount() {
        return this.pages.size();
    }

    public final Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) this.pages.get(position));
        // The view itself is the page key, which isViewFromObject compares by identity.
        return this.pages.get(position);
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null saves no pager state, and restoreState ignores whatever it is given.
     */
    public final Parcelable saveState() {
        return null;
    }

    public final void startUpdate(View container) {
    }
}
