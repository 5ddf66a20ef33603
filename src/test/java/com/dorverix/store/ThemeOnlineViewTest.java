/*
 * Checks the theme store's online page under Robolectric with native graphics. With no catalog URL
 * set, the page lists three presets. With a URL set, a test HTTP server serves a catalog JSON and
 * a 4x4 PNG preview. The test runs ThemeConfigService on the intent the store started, reopens the
 * store, and waits for the grid's first row to show the decoded preview. openStore and waitFor
 * poll a condition while idling the main looper, because the adapter and the previews are produced
 * on worker threads.
 */
package com.dorverix.store;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorverix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeOnlineViewTest {
    @Before
    public void startNativeGraphicsOnTheTestThread() {
        // The previews decode on a worker thread; the native graphics runtime must start here first.
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    @Test
    public void withoutACatalogThePagelistsTheBundledPresets() throws Exception {
        // No theme_config_url preference is written in this test, so the store has no catalog to
        // fetch.
        GridView grid = openStore();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Blue", ((ThemeEntry) grid.getAdapter().getItem(0)).title);
    }

    @Test
    public void thePageListsTheCatalogTheServiceDownloadedWithItsPreviews() throws Exception {
        final CatalogServerStandIn server = new CatalogServerStandIn();
        try {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            // A 4x4 bitmap encoded as PNG gives the preview a known width, which is checked as 4
            // at the end.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            server.files.put("preview/sea.png", png.toByteArray());
            // Two themes: Sea points at the served preview, while Sand points at a path the
            // server's file map has no entry for.
            server.files.put("theme_config.txt", ("{\"config_version\":3,\"themes\":["
                    + "{\"package_name\":\"com.dorverix.theme.sea\",\"theme_name_en\":\"Sea\",\"theme_preview\":\"" + server.base() + "preview/sea.png\",\"new_hot_tag\":1},"
                    + "{\"package_name\":\"com.dorverix.theme.sand\",\"theme_name_en\":\"Sand\",\"theme_preview\":\"" + server.base() + "preview/sand.png\",\"new_hot_tag\":0}"
                    + "]}").getBytes("UTF-8"));
            // commit() writes synchronously, so the activity created next already sees the catalog
            // URL.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("theme_config_url", server.catalogUrl()).commit();
            // This first opening only serves to make the store start the service; its grid is not
            // used.
            openStore();
            // The store asked for the catalog: run the service with the intent it started.
            Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Calling onHandleIntent directly runs the download on this thread, so the catalog is
            // stored before the store opens again.
            Robolectric.buildIntentService(ThemeConfigService.class, request).create().get().onHandleIntent(request);

            // A fresh activity reads the downloaded catalog: two entries, in the catalog's order.
            final GridView grid = openStore();
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("Sea", ((ThemeEntry) grid.getAdapter().getItem(0)).title);
            // The row the grid itself shows; a second binding of the same theme while its preview
            // downloads would race the first for the file.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return grid.getChildCount() > 0
                            && grid.getChildAt(0).findViewById(R.id.theme_item_preview).getBackground() != null;
                }
            });
            ImageView preview = (ImageView) grid.getChildAt(0).findViewById(R.id.theme_item_preview);
            // A width of 4 matches the served PNG, which shows that the background came from the
            // downloaded file.
            assertEquals(4, ((BitmapDrawable) preview.getBackground()).getBitmap().getWidth());
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Builds a new ThemeTabActivity on each call and returns its online grid once the page's
     * adapter field is set.
     */
    private static GridView openStore() throws Exception {
        ThemeTabActivity activity = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        final ThemeOnlineView online = (ThemeOnlineView) activity.onlineView;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return online.adapter != null;
            }
        });
        return (GridView) online.findViewById(R.id.theme_grid);
    }

    /** Waits for the worker threads' result: up to a minute, which even a busy machine doesn't take. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is tested before each sleep, so a condition that already holds returns at
        // once. After 60000 ms the loop gives up without throwing, and the caller's assertions
        // then report the failure.
        for (long end = System.currentTimeMillis() + 60000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
