/*
 * Acts on smiley panel tab changes: it clears every tab's tint, then, by tab id, moves the pager,
 * tints the chosen tab in currentColor and runs that tab's action, where GIF opens the GIF plugin
 * and DELETE clears the compose focus state.
 */
package com.dorverix.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.widget.TabHost;

final class SmileyTabChangeListener implements TabHost.OnTabChangeListener {
    final SmileyBottomPanel panel;

    SmileyTabChangeListener(SmileyBottomPanel smileyBottomPanel) {
        this.panel = smileyBottomPanel;
    }

    public final void onTabChanged(String tabId) {
        // Without a pager the change is ignored entirely, including the reset to tab 0.
        if (this.panel.viewPager != null) {
            // Tints are cleared first so that only the newly chosen tab keeps one.
            SmileyBottomPanel.clearTabColorFilters(this.panel);
            if (TextUtils.equals("EMOJI", tabId)) {
                this.panel.viewPager.setCurrentItem(0);
                // currentPage is read before the reset to tab 0 below, so it records the chosen
                // tab.
                this.panel.currentPage = this.panel.tabHost.getCurrentTab();
                // A currentColor of -1 leaves the tab untinted.
                if (this.panel.currentColor != -1) {
                    this.panel.emojiTabView.setColorFilter(this.panel.currentColor, PorterDuff.Mode.SRC_IN);
                }
            } else if (TextUtils.equals("GIF", tabId)) {
                this.panel.viewPager.setCurrentItem(1);
                this.panel.currentPage = this.panel.tabHost.getCurrentTab();
                if (this.panel.currentColor != -1) {
                    this.panel.gifTabView.setColorFilter(this.panel.currentColor, PorterDuff.Mode.SRC_IN);
                }
                Context c = this.panel.getContext();
                if (c instanceof ComposeMessageActivity) {
                    ((ComposeMessageActivity) c).openGifPlugin();
                }
            } else if (TextUtils.equals("DELETE", tabId)) {
                // DELETE leaves the pager on its current page.
                if (this.panel.currentColor != -1) {
                    this.panel.deleteTabView.setColorFilter(this.panel.currentColor, PorterDuff.Mode.SRC_IN);
                }
                if (this.panel.context instanceof ComposeMessageActivity) {
                    ((ComposeMessageActivity) this.panel.context).clearFocusState();
                }
            }
            // Every change ends on tab 0, so the other tabs fire again when tapped. This re-enters
            // this listener with tab 0's id once; there the tab is already 0, which ends it.
            if (this.panel.tabHost.getCurrentTab() != 0) {
                this.panel.tabHost.setCurrentTab(0);
            }
        }
    }
}
