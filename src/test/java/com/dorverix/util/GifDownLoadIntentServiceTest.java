/*
 * Runs the GIF plugin download against a local HTTP server whose address is written to the
 * plugin-server setting. The server serves a 50000-byte patterned file and counts requests. With
 * stall set, it sends the first 1000 bytes and holds the rest until the latch is released, which
 * lets a test cancel mid-download. One test lets the service run to its self-stop and checks three
 * requests, the saved file and the retry notification. The other cancels through the broadcast and
 * checks that the call, service and notification are torn down with no further requests.
 */
package com.dorverix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorverix.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The GIF plugin's download, from a server on 127.0.0.1 that the setting points at. */
@RunWith(RobolectricTestRunner.class)
public class GifDownLoadIntentServiceTest {
    /**
     * Each byte is set to i cast to byte, so the content repeats every 256 bytes and a truncated
     * or shifted file fails assertArrayEquals.
     */
    private final byte[] plugin = new byte[50000];
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Holds a stalled response open until a test or tearDown counts it down; the handler waits at
     * most 10 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    private volatile boolean stall;
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < plugin.length; i++) {
            plugin[i] = (byte) i;
        }
        // Port 0 asks the system for a free port, which is read back below to build the setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/KKSMSGifPlugin.zip", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, plugin.length);
            OutputStream out = exchange.getResponseBody();
            try {
                // The declared length is always the full size, so a stalled response is a partial
                // body the client keeps waiting on until release or cancel.
                out.write(plugin, 0, stall ? 1000 : plugin.length);
                out.flush();
                if (stall) {
                    release.await(10, TimeUnit.SECONDS);
                    out.write(plugin, 1000, plugin.length - 1000);
                }
                out.close();
            } catch (Exception e) {
                // the app hung up
            }
        });
        server.start();
        // The setting is committed before any service is built, since the service gets its server
        // from this setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(
                GifDownLoadIntentService.PREF_PLUGIN_SERVER,
                "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    @After
    public void tearDown() {
        // Counting down first frees any handler thread still waiting on the latch before the
        // server stops.
        release.countDown();
        server.stop(0);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
    }

    /**
     * Polls up to 1000 times at 10 ms, about 10 seconds, and idles the main looper on each pass so
     * posted callbacks run; on timeout it returns quietly and leaves the following assertions to
     * fail.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The file arrives whole; the plugin host (no host runs here) refuses the install, so the
     * download is tried three times, then the failure notification offers to start again.
     */
    @Test
    public void downloadsThePluginAndReportsFailureAfterThreeTries() throws Exception {
        // Only create is called, so the service is expected to start downloading on its own and
        // stop itself when done.
        GifDownLoadIntentService service = Robolectric.buildService(GifDownLoadIntentService.class).create().get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        // Each try makes one request, so the count of 3 rules out both an extra and a skipped
        // attempt.
        assertEquals(3, requests.get());
        // The file lands in .gif_plugin under the directory StoragePaths returns, and its bytes
        // must match the served pattern exactly.
        File zip = new File(StoragePaths.getKksmsDirectory() + ".gif_plugin/KKSMSGifPlugin.zip");
        assertArrayEquals(plugin, Files.readAllBytes(zip.toPath()));
        Notification failed = notifications().getNotification(GifDownLoadIntentService.NOTIFY_DOWNLOAD_PROGRESS);
        assertEquals(app.getString(R.string.download_gif_failed),
                failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved intent behind the content PendingIntent must name this same service class.
        Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
        assertEquals(GifDownLoadIntentService.class.getName(), retry.getComponent().getClassName());
    }

    /** The notification's cancel stops the running download and the service; nothing is retried. */
    @Test
    public void cancelStopsTheDownload() throws Exception {
        stall = true;
        GifDownLoadIntentService service = Robolectric.buildService(GifDownLoadIntentService.class).create().get();
        // This waits only for the first request; the handler then stalls after 1000 bytes, so the
        // download is still running when the progress notification is read.
        waitFor(() -> requests.get() > 0);
        Notification progress = notifications().getNotification(GifDownLoadIntentService.NOTIFY_DOWNLOAD_PROGRESS);
        assertEquals(app.getString(R.string.downloading_gif),
                progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The call is captured now because the cancel is expected to clear downloadCall.
        okhttp3.Call call = service.downloadCall.getCall();

        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(GifDownLoadIntentService.ACTION_KKSMS_GIF_CANCEL).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(call.isCanceled());
        assertNull(service.downloadCall);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(notifications().getNotification(GifDownLoadIntentService.NOTIFY_DOWNLOAD_PROGRESS));
        // Releasing the stalled handler and waiting gives any retry time to send a request. The
        // count staying at 1 and no notification coming back show that none happened.
        release.countDown();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests.get());
        assertNull(notifications().getNotification(GifDownLoadIntentService.NOTIFY_DOWNLOAD_PROGRESS));
    }
}
