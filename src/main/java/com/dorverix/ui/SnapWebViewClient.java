/*
 * Gives the snap message web view one retry on load errors; page start and finish are ignored.
 */
package com.dorverix.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SnapWebViewClient extends WebViewClient {
    final SnapMessageDisplayActivity activity;

    SnapWebViewClient(SnapMessageDisplayActivity snapMessageDisplayActivity) {
        this.activity = snapMessageDisplayActivity;
    }

    public final void onPageFinished(WebView browser, String url) {
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public final void onReceivedError(WebView browser, int errNum, String errString, String url) {
        // On a failed load with the default cache mode, retry from the cache
        if (browser.getSettings().getCacheMode() == -1) {
            // Moving off mode -1 limits this to a single retry: a second error for the page no
            // longer matches the check and is left alone.
            browser.getSettings().setCacheMode(1);
            browser.loadUrl(url);
        }
    }
}
