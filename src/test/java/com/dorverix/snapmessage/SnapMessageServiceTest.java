/*
 * Tests SnapMessageService against a local SnapMessageServer. setUp starts the server, points the
 * snap server preference at it, and inserts an outbox SMS whose body ends with the link to the
 * page still to be uploaded. upload starts the service for a picture and that message and runs
 * onHandleIntent on the built service. The success test waits until the shadow SmsManager has sent
 * a multipart text ending in the link, then checks that the server holds the picture bytes and an
 * HTML page that embeds the picture and carries the caption. The failure test stops the server and
 * waits for the message to become failed and for the failure toast.
 */
package com.dorverix.snapmessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SnapMessageServiceTest {
    private Application app;
    private SnapMessageServer server;
    private Uri message;
    private String link;

    @Before
    public void setUp() throws Exception {
        PhoneProviders.install();
        app = RuntimeEnvironment.getApplication();
        // The server's address is saved in the preference below, so the service uploads to this
        // instance.
        server = new SnapMessageServer(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_snap_message_server", server.address()).commit();
        // The compose screen's part: the SMS with the link to the page, waiting for the upload.
        link = SnapMessageHelper.serverUrl(app, "http://203.0.113.10:8000/snap_message/")
                + SnapMessageHelper.buildRemoteName(MediaType.HTML, "kksms_u1.html");
        ContentValues sms = new ContentValues();
        sms.put("address", "5550100");
        sms.put("body", app.getString(R.string.share_new_message) + "\n" + link);
        // Type 4 is Android's outbox type: the message waits for the upload before it is sent.
        sms.put("type", 4);
        message = app.getContentResolver().insert(Uri.parse("content://sms"), sms);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void upload(Uri picture) throws Exception {
        // Passes the picture, the id u1, the caption look, the waiting SMS and the image media
        // type.
        SnapMessageService.startUpload(app, picture, "u1", "look", message, 0, MediaType.Image);
        Intent intent = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly on a created service. Results that arrive later are
        // awaited through waitFor.
        Robolectric.buildService(SnapMessageService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * Reads the type column of the waiting SMS; the cursor is closed even if reading it throws.
     */
    private int type() {
        Cursor cursor = app.getContentResolver().query(message, new String[] {"type"}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Joins the parts of the last multipart send, or returns an empty string when there is none,
     * so that waitFor can poll before anything has been sent.
     */
    private static String sentText() {
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        return sent == null ? "" : String.join("", sent.getParts());
    }

    /**
     * Polls for up to 10 s. Each round advances the looper by 200 ms and sleeps 20 ms of real time
     * for background threads, and fails with timed out once the deadline passes.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    @Test
    public void uploadsThePictureAndItsPageThenQueuesTheSmsWithTheLink() throws Exception {
        File picture = new File(app.getCacheDir(), "picture.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 13, 10, (byte) 0xff};
        // A few bytes are enough, because the upload is later compared byte for byte.
        FileOutputStream out = new FileOutputStream(picture);
        out.write(bytes);
        out.close();

        // The phone's SMS service, which SmsManager asks before it splits a text.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        upload(Uri.fromFile(picture));
        try {
            waitFor(() -> sentText().endsWith(link));
        } finally {
            // The fake service is removed from the shadow's static map, so it does not reach later
            // tests.
            ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices").remove("isms");
        }

        // The picture is stored under a name built from the id u1 and its extension.
        assertArrayEquals(bytes, server.files.get("kksms_image_u1.png"));
        // The page's file name on the server is the last segment of the link.
        String page = new String(server.files.get(link.substring(link.lastIndexOf('/') + 1)), StandardCharsets.UTF_8);
        // The page must embed the picture through the server's own address, and the failure
        // message prints the page.
        assertTrue(page, page.contains("<img src=\"" + server.address() + "/snap_message/kksms_image_u1.png\">"));
        assertTrue(page.contains("look"));
    }

    @Test
    public void aRefusedUploadMarksTheMessageFailedAfterItsRetries() throws Exception {
        // The server is stopped first, so every upload attempt is refused; no picture is passed.
        server.stop();
        upload(null);
        // Type 5 is Android's failed type, which the message reaches once its retries are used up.
        waitFor(() -> type() == 5);
        assertEquals(app.getString(R.string.snap_message_upload_failed), ShadowToast.getTextOfLatestToast());
    }
}
