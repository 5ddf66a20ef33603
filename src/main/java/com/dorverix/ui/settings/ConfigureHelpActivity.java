/*
 * Shows the bundled licenses.html asset in a WebView with JavaScript enabled and a custom
 * WebViewClient that receives this activity. The package-private methods show and dismiss a
 * loading spinner. AppLockManager is notified on create, resume and destroy.
 */
package com.dorverix.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorverix.R;
import com.dorverix.util.AppLockManager;

public class ConfigureHelpActivity extends Activity {
    ProgressDialog progressDialog;
    WebView webView = null;
    private WebViewClient webViewClient = new ConfigureHelpWebViewClient(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView. An extra of 100 hides the title,
        // and a missing extra defaults to 101, which keeps it.
        int show_or_hide_title = this.getIntent().getIntExtra("show_or_hide_title", 101);
        if (show_or_hide_title == 100) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_view);
        webView = (WebView) findViewById(R.id.article);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("file:///android_asset/licenses.html");
        AppLockManager.onActivityResumed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLockManager.onAppResumed(this);
    }

    void showProgressDialog() {
        // The dialog is built on the first call and reused afterwards, and it can be cancelled
        // with the back key.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    void dismissProgressDialog() {
        // Dismisses only when the dialog exists and is showing, so calling this before
        // showProgressDialog is harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is destroyed to release its resources, and the field is nulled so that
            // later code sees no view.
            webView.destroy();
            webView = null;
        }
        AppLockManager.onActivityPaused(this);
    }
}
