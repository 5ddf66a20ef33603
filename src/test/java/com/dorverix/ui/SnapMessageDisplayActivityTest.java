/*
 * Checks the snap-message page screen. The intent that SnapMessageDisplayActivity.start launches
 * is captured and used to build the screen, which must load the given link into its web view. A
 * launch with no link must finish at once without ever inflating the web view.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dorverix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapMessageDisplayActivityTest {

    @Test
    public void opensTheLinkOfTheMessageInItsWebView() {
        String link = "http://127.0.0.1:8000/snap_message/kksms_u1.html";
        Activity thread = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is taken from the launching activity's shadow and replayed, so the test
        // exercises whatever extras start puts on it.
        SnapMessageDisplayActivity.start(thread, link);
        Intent started = shadowOf(thread).getNextStartedActivity();
        SnapMessageDisplayActivity activity = Robolectric.buildActivity(SnapMessageDisplayActivity.class, started).setup().get();

        assertEquals(link, shadowOf((WebView) activity.findViewById(R.id.message_web_view)).getLastLoadedUrl());
    }

    @Test
    public void withoutALinkItClosesAndLoadsNothing() {
        SnapMessageDisplayActivity activity = Robolectric.buildActivity(SnapMessageDisplayActivity.class).setup().get();
        // A plain launch carries no link, so the screen is expected to finish before the layout
        // holding message_web_view is set.
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.message_web_view));
    }
}
