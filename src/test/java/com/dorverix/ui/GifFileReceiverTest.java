/*
 * Tests how the compose screen takes a GIF back from the GIF plugin and how it asks for the
 * plugin. setUp opens ComposeMessageActivity on a thread for 5550123. The first test broadcasts
 * ACTION_GIF_FILE to the app's own package, first with no file and then with a file Uri, checks
 * that the working message becomes an MMS with an image, then sends it and parses the PDU given to
 * the SMS manager to compare its parts byte for byte. The second test checks that openGifPlugin
 * starts GifDownLoadIntentService. LoadGifTaskTest reads the GIF bytes from here too.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.util.GifDownLoadIntentService;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.SendReq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GIF plugin's side of the compose screen: asking for the plugin, and the GIF it sends back. */
@RunWith(RobolectricTestRunner.class)
public class GifFileReceiverTest {
    /** A 1x1 GIF. */
    static final byte[] GIF = {
        'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
        0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    private Application app;
    private ComposeMessageActivity activity;

    @Before
    public void setUp() {
        PhoneProviders.install();
        app = RuntimeEnvironment.getApplication();
        // The thread exists before the activity is built, so the compose intent names a real
        // thread.
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550123")), 0);
        activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        // Drains the main looper so setup's posted work is done before any broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gifFromThePluginIsAttachedAndSentAsAPartOfTheMms() throws Exception {
        // The GIF is written to the app's cache folder; its file Uri is what the broadcast
        // carries.
        File gif = new File(app.getCacheDir(), "chosen.gif");
        FileOutputStream out = new FileOutputStream(gif);
        out.write(GIF);
        out.close();
        Uri uri = Uri.fromFile(gif);

        // no GIF in it: nothing happens
        app.sendBroadcast(new Intent(ComposeMessageActivity.ACTION_GIF_FILE).setPackage(app.getPackageName()));
        // The receiver runs on the main looper, so it has to be drained before each check.
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast without the Uri extra leaves the working message with no attachment.
        assertFalse(activity.workingMessage.hasAttachment());

        // The Uri goes under the extra key "extra_gif_file_uri".
        app.sendBroadcast(new Intent(ComposeMessageActivity.ACTION_GIF_FILE).setPackage(app.getPackageName())
                .putExtra("extra_gif_file_uri", uri));
        shadowOf(Looper.getMainLooper()).idle();

        // After the broadcast, MmsApp.pendingUri holds the same Uri.
        assertEquals(uri, MmsApp.pendingUri);
        assertEquals(WorkingMessage.IMAGE, activity.workingMessage.getAttachmentType());
        // With an image attached, the send type switches to MMS.
        assertEquals(MessageType.MMS, activity.sendType);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_attachment_view).getVisibility());

        // Sent with a text: the PDU holds the text and the GIF as it is (a resize would drop its frames).
        activity.messageEditor.setText("Look at this");
        activity.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getDefaultSmsSubscriptionId returns -1 when no default subscription is set; in that case
        // the send is looked up on SmsManager.getDefault() instead.
        int subscription = SmsManager.getDefaultSmsSubscriptionId();
        Uri pdu = shadowOf(subscription == -1 ? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId(subscription))
                .getLastSentMultimediaMessageParams().getContentUri();
        InputStream in = app.getContentResolver().openInputStream(pdu);
        // PduParser decodes the bytes into a SendReq, whose body holds the message parts.
        PduBody body = ((SendReq) new PduParser(readAll(in)).parse()).getBody();
        in.close();
        // Parts are keyed by content type, so the size check below counts distinct types: one GIF
        // and one text part give 2.
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        for (int i = 0; i < body.getPartsNum(); i++) {
            parts.put(new String(body.getPart(i).getContentType()), body.getPart(i).getData());
        }
        assertEquals(2, parts.size());
        assertArrayEquals(GIF, parts.get("image/gif"));
        // The text part is decoded as UTF-8 before comparing.
        assertEquals("Look at this", new String(parts.get("text/plain"), "UTF-8"));
    }

    /**
     * Reads the stream to its end one byte at a time; the caller closes the stream afterwards.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        return bytes.toByteArray();
    }

    @Test
    public void gifTabWithoutThePluginStartsItsDownload() {
        // In this test environment the plugin is not installed, so the GIF tab asks for its
        // download.
        activity.openGifPlugin();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GifDownLoadIntentService.class.getName(), started.getComponent().getClassName());
    }
}
