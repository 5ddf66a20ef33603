/*
 * Checks that ProgressWebView's own WebChromeClient drives its progress bar: at 40 the bar is
 * visible and set to 40, at 100 it is hidden. The client is read back from the Robolectric shadow
 * and called directly, so no page is loaded.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressWebViewTest {

    @Test
    public void barShowsLoadingAndHidesWhenThePageIsLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressWebView webView = new ProgressWebView(activity, null);
        // Reads back the client the view set on itself, rather than one the test installs.
        WebChromeClient client = shadowOf(webView).getWebChromeClient();

        client.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, webView.progressBar.getVisibility());
        assertEquals(40, webView.progressBar.getProgress());

        // 100 is the finished value, at which the bar is expected to be gone.
        client.onProgressChanged(webView, 100);
        assertEquals(View.GONE, webView.progressBar.getVisibility());
    }
}
