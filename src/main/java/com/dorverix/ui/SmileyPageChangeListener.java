/*
 * Keeps the panel's tab host in step with swipes: a selected page switches to the tab of the same
 * index, and currentPage stores the tab that the host then reports.
 */
package com.dorverix.ui;

import android.support.v4.view.ViewPager;

final class SmileyPageChangeListener implements ViewPager.OnPageChangeListener {
    final SmileyBottomPanel panel;

    SmileyPageChangeListener(SmileyBottomPanel smileyBottomPanel) {
        this.panel = smileyBottomPanel;
    }

    public final void onPageScrollStateChanged(int state) {
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public final void onPageSelected(int position) {
        // A tab is set only when it differs; TabHost ignores an index it has no tab for, and
        // currentPage then keeps the old tab.
        if (this.panel.tabHost != null && this.panel.tabHost.getCurrentTab() != position) {
            this.panel.tabHost.setCurrentTab(position);
            this.panel.currentPage = this.panel.tabHost.getCurrentTab();
        }
    }
}
