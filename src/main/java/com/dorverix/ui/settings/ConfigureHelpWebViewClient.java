/*
 * Ties the help page's WebView loads to ConfigureHelpActivity's progress dialog: shown when a load
 * starts in cache mode -1, dismissed when it finishes or fails.
 */
package com.dorverix.ui.settings;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ConfigureHelpWebViewClient extends WebViewClient {

    ConfigureHelpWebViewClient(ConfigureHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.dismissProgressDialog();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        android.webkit.WebSettings settings = view.getSettings();
        int cacheMode = settings.getCacheMode();
        // -1 is WebSettings.LOAD_DEFAULT; loads made after a failure use mode 1 and show no
        // progress dialog.
        if (cacheMode == -1) {
            activity.showProgressDialog();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        android.webkit.WebSettings settings = view.getSettings();
        int cacheMode = settings.getCacheMode();
        if (cacheMode == -1) {
            // Retries the failing URL with LOAD_CACHE_ELSE_NETWORK; the mode is then no longer -1,
            // so a second error does not retry again.
            view.getSettings().setCacheMode(1);
            view.loadUrl(failingUrl);
        }
        activity.dismissProgressDialog();
    }

    final ConfigureHelpActivity activity;
}
