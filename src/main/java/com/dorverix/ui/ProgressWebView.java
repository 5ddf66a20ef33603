/*
 * Web view that carries its own horizontal progress bar as a child, full width and with a height
 * from resources, and installs a chrome client built with this view. On each scroll the bar's
 * layout position is moved to the new scroll offset, keeping it at the visible top-left.
 */
package com.dorverix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dorverix.R;

public class ProgressWebView extends WebView {

    ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelOffset(R.dimen.web_view_progress_height));
        progressBar.setLayoutParams(param);
        addView(progressBar);
        try {
            // Any exception while installing the client is printed and construction goes on
            // without it.
            setWebChromeClient(new ProgressChromeClient(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The cast relies on addView having turned the FrameLayout params into the parent's
        // AbsoluteLayout params.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
