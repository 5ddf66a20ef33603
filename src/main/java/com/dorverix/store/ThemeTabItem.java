/*
 * One tab in the ThemeTab strip, made of an inflated layout with a title label and an indicator
 * image whose colors switch with the selected state. The id given at construction is what getId
 * returns. The two layout constructors leave the title null.
 */
package com.dorverix.store;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;

public class ThemeTabItem extends FrameLayout {

    private Context context;
    private ImageView icon;
    private TextView label;
    private String title;
    private int tabId;
    
    public ThemeTabItem(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
        this.context = context;
        initView();
    }
    
    public ThemeTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    public ThemeTabItem(Context context, int tabId, String title) {
        super(context);
        this.context = context;
        this.tabId = tabId;
        this.title = title;
        initView();
    }
    
    private void initView() {
		LayoutInflater.from(context).inflate(R.layout.theme_tab_item, this, true);
        label = (TextView) findViewById(R.id.tabTitle);
        label.setText(title);
        icon = (ImageView) findViewById(R.id.tabIndicator);
    }
    
    /**
     * Returns the tab id passed to the constructor rather than any id from XML or setId. In the
     * layout constructors it is 0.
     */
    @Override
    public int getId() {
    	return tabId;
    }

    /**
     * super is not called, so the view's own selected state stays unchanged and only the colors
     * change. Both states use the same background and differ only in the text color and the tint.
     */
    @Override
    public void setSelected(boolean selected) {
    	if (selected) {
    		label.setTextColor(0xff88b500);
    		icon.setBackgroundResource(R.drawable.global_onscreen_dark_bg);
    		tintBackground(icon, 0xff8dbc00);
    	} else {
    		label.setTextColor(0xff9a9a9a);
    		icon.setBackgroundResource(R.drawable.global_onscreen_dark_bg);
    		tintBackground(icon, 0xffd7d7d7);
    	}
    }
    
    /**
     * mutate gives this view its own drawable state, so the tint does not spread to other views
     * that share the resource. MULTIPLY scales the drawable's colors by the tint color.
     */
    private static void tintBackground(ImageView view, int color) {
        Drawable background = view.getBackground();
        if (background != null) {
        	background = background.mutate();
        	background.clearColorFilter();
        	background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }
}
