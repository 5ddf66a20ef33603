/*
 * Base frame for the store pages, with lifecycle hooks that the activity calls: onInit, onShow,
 * onHide, onRefresh, onDestroyView, setThemePackage and onResultChanged. Every hook is empty here,
 * so a subclass overrides only the ones it needs.
 */
package com.dorverix.store;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ThemeView extends FrameLayout {

    public ThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ThemeView(Context context) {
        super(context);
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onInit(Bundle instanceState) {
    }
    
    protected void onDestroyView() {
    }

    public void onRefresh() {
    }
    
    public void setThemePackage(String packageName) {        
    }
    
    public void onResultChanged(boolean changed) {
    }
}
