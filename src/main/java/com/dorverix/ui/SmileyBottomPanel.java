/*
 * Builds a bottom panel with a three-tab TabHost (emoji, GIF and delete icons) above a ViewPager
 * whose pages are SmileyViews. The constructor loads the three tab icons, and onFinishInflate then
 * finds the inflated TabHost and ViewPager, adds the tabs and attaches the listeners and the pager
 * adapter. smileyViews and currentColor are shared state: addSmileyView appends a page tinted with
 * currentColor, and setSmileyColor retints every existing page. onFinishInflate must run before
 * addSmileyView, because pagerAdapter is only created there.
 */
package com.dorverix.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.dorverix.R;
import com.dorverix.theme.AvatarSettings;
import com.dorverix.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmileyBottomPanel extends LinearLayout {

    Context context;
    private AvatarSettings settings;

    TabHost tabHost;
    ImageView emojiTabView;
    ImageView gifTabView;
    ImageView deleteTabView;
    ViewPager viewPager;
    private SmileyPagerAdapter pagerAdapter;

    /**
     * The adapter receives this same list reference, so pages added here reach the pager once
     * notifyDataSetChanged is called; the list is raw, so readers check element types.
     */
    private List smileyViews = new ArrayList();


    int currentPage = 0;
    /**
     * Holds white until setSmileyColor is called; applied to each new page and to the emoji tab
     * tint.
     */
    int currentColor = Color.WHITE;

    private Drawable emojiIcon;
    private Drawable gifIcon;
    private Drawable deleteIcon;

    public SmileyBottomPanel(Context ctx) {
        this(ctx, null);
    }


    public SmileyBottomPanel(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public SmileyBottomPanel(Context ctx, AttributeSet attrs, int style) {

        super(ctx, attrs, style);
        this.context = ctx;

        settings =  ThemeManager.getInstance(ctx);
        // Loaded at construction so the drawables already exist when onFinishInflate attaches them
        // to the tab indicators.
        emojiIcon = context.getResources().getDrawable(R.drawable.ic_action_emoticons);
        gifIcon = context.getResources().getDrawable(R.drawable.ic_action_gifs);
        deleteIcon = context.getResources().getDrawable(R.drawable.ic_action_backspace);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a view with android.R.id.tabhost, and setup() must run
        // before any addTab on a TabHost looked up this way.
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();


        //Tab 1
        TabHost.TabSpec spec1 = tabHost.newTabSpec("EMOJI");

        emojiTabView = new ImageView(context);
        emojiTabView.setImageDrawable(emojiIcon);
        int p = getResources().getDimensionPixelOffset(R.dimen.tab_peding);
        emojiTabView.setPadding(p, p, p, p);
        spec1.setIndicator(emojiTabView);
        spec1.setContent(R.id.tab1);
        tabHost.addTab(spec1);

        //Tab 2
        TabHost.TabSpec spec2 = tabHost.newTabSpec("GIF");
        gifTabView = new ImageView(context);
        gifTabView.setImageDrawable(gifIcon);
        p = getResources().getDimensionPixelOffset(R.dimen.tab_peding);
        gifTabView.setPadding(p, p, p, p);
        spec2.setIndicator(gifTabView);
        spec2.setContent(R.id.tab2);
        tabHost.addTab(spec2);


        //Tab 3
        TabHost.TabSpec spec3 = tabHost.newTabSpec("DELETE");
        deleteTabView = new ImageView(context);
        p = getResources().getDimensionPixelOffset(R.dimen.tab_peding);
        deleteTabView.setPadding(p, p, p, p);
        deleteTabView.setImageDrawable(deleteIcon);
        spec3.setIndicator(deleteTabView);
        // R.id.tab1 to tab3 must exist inside the TabHost's content area, since each tab shows one
        // of them.
        spec3.setContent(R.id.tab3);
        tabHost.addTab(spec3);



        tabHost.setOnTabChangedListener(new SmileyTabChangeListener(this));
        viewPager = (ViewPager)findViewById(R.id.viewPage);


        // The adapter holds the list reference, not a copy of its contents.
        pagerAdapter = new SmileyPagerAdapter(this, smileyViews, (byte) 0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new SmileyPageChangeListener(this));

    }



    public final void addSmileyView() {
        SmileyView smileyView = new SmileyView(getContext(), SmileyTab.EMOJI);
        smileyView.setSelectedGroup(currentColor);
        smileyViews.add(smileyView);
        // ViewPager requires this after its backing list changes, or the new page is not shown.
        pagerAdapter.notifyDataSetChanged();
        if (emojiTabView != null) {

            emojiTabView.setColorFilter(currentColor);

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        System.gc();
    }


    public final void setSmileyColor(int color) {
        // A color of -1 selects the default bubble background; since -1 is 0xFFFFFFFF, passing
        // opaque white also gets the default.
        currentColor = color == -1 ? getContext().getResources().getColor(R.color.default_bubble_background)
                : color;
        // Only the pages are retinted; the emoji tab picks up the new color on the next
        // addSmileyView.
        for (Iterator it = smileyViews.iterator(); it.hasNext();) {
            Object o = it.next();
            if ( o instanceof SmileyView) {
                SmileyView  smileyView = (SmileyView)o;
                smileyView.setSelectedGroup(currentColor);
            }
        }
    }

    // Removes the tint from all three tab indicators.
    static void clearTabColorFilters(SmileyBottomPanel panel) {
        // The tab views stay null until onFinishInflate creates them, hence each check.
        if (panel.deleteTabView != null) {
            panel.deleteTabView.clearColorFilter();
        }
        if (panel.emojiTabView != null) {
            panel.emojiTabView.clearColorFilter();
        }
        if (panel.gifTabView != null) {
            panel.gifTabView.clearColorFilter();
        }
    }


}
