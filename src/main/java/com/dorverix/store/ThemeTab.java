/*
 * Horizontal strip of tab items. addTab appends a fixed-width ThemeTabItem, and selectTab marks
 * the child whose index equals the given id.
 */
package com.dorverix.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorverix.R;

public class ThemeTab extends LinearLayout {

    private Context context;
    
    public ThemeTab(Context context, AttributeSet attrs) {
    	super(context, attrs);
        this.context = context;
        this.setOrientation(HORIZONTAL);
    }
    
    public ThemeTab(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(HORIZONTAL);
    }
    
    /**
     * The id goes to the item, but selectTab matches on child index. Tabs must therefore be added
     * with ids 0, 1, 2 and so on, in order, for the two to agree.
     */
    public final void addTab(int id, String title, OnClickListener listener) {
        ThemeTabItem tab = new ThemeTabItem(context, id, title);
        tab.setOnClickListener(listener);
        LayoutParams lp = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.theme_tab_width),
        		LayoutParams.WRAP_CONTENT);
        addView(tab, lp);
    }
    
    public final void selectTab(int id) {
    	for (int i = 0; i < getChildCount(); i++) {
    		View v = getChildAt(i);
    		if (i == id) {
    			v.setSelected(true);
    		} else {
    			v.setSelected(false);
    		}
    	}
    }
    
}
