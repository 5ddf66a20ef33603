/*
 * Shows the page at the URL in the extra_snap_message_url extra in a ProgressWebView with
 * JavaScript enabled. The toolbar's navigation icon is handled by SnapCloseClickListener. The
 * options menu has one item that hands the URL to an ACTION_VIEW chooser. start builds the
 * launching intent, and onCreate finishes at once when the URL is null or empty. AppLockManager is
 * told of creation, resume and destruction.
 */
package com.dorverix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebViewClient;

import com.dorverix.R;
import com.dorverix.util.AppLockManager;
import com.dorverix.util.MessageUtils;

public class SnapMessageDisplayActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * The single menu item's id, matched again in onOptionsItemSelected.
     */
    private final int snapMenuId = 0;
    private String messageUrl;
    private ProgressWebView webView;
    /**
     * Created with this activity when the object is constructed, before onCreate runs.
     */
    private WebViewClient webViewClient = new SnapWebViewClient(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageUrl = getIntent().getStringExtra("extra_snap_message_url");
        // Finishing here leaves toolbar and webView null, and onDestroy's null check on webView
        // covers that path.
        if (TextUtils.isEmpty(messageUrl)) {
            finish();
            return;
        }
        setContentView(R.layout.snap_message_display_activity);
        toolbar =  (Toolbar) findViewById(R.id.snap_toolbar);
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_balloon_close);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new SnapCloseClickListener(this));
        MessageUtils.applyThemeBackground(this, toolbar);
        // ViewCompat.setElevation takes pixels, so this is 5 px.
        ViewCompat.setElevation(toolbar, 5.0F);
        webView = (ProgressWebView) findViewById(R.id.message_web_view);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(messageUrl);
        // onActivityResumed is paired with onActivityPaused in onDestroy. onResume calls
        // onAppResumed separately.
        AppLockManager.onActivityResumed(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before each preparation, so the item is never added twice.
        menu.clear();
        menu.add(0, snapMenuId, 0, R.string.snap_open_in_browser_text);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == snapMenuId) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // messageUrl is non-empty here, because onCreate finished otherwise.
            intent.setData(Uri.parse(messageUrl));
            startActivity(Intent.createChooser(intent, getString(R.string.snap_open_in_browser_text)));
        }
        // Returns true for every item, not only snapMenuId.
        return true;
    }   

    @Override
    protected void onResume() {
        super.onResume();
        AppLockManager.onAppResumed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // The WebView is destroyed and its reference dropped after super.onDestroy.
            this.webView.destroy();
            this.webView = null;
        }        
        AppLockManager.onActivityPaused(this);
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity. Starting from another
     * kind of context throws AndroidRuntimeException on many Android versions.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, SnapMessageDisplayActivity.class);
        intent.putExtra("extra_snap_message_url", url);
        context.startActivity(intent);
    }
}
