package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.util.GifDownLoadIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;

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
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550123")), 0);
        activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gifFromThePluginIsAttachedAndTheMessageGoesAsMms() throws Exception {
        File gif = new File(app.getCacheDir(), "chosen.gif");
        FileOutputStream out = new FileOutputStream(gif);
        out.write(GIF);
        out.close();
        Uri uri = Uri.fromFile(gif);

        // no GIF in it: nothing happens
        app.sendBroadcast(new Intent(ComposeMessageActivity.ACTION_GIF_FILE).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.workingMessage.hasAttachment());

        app.sendBroadcast(new Intent(ComposeMessageActivity.ACTION_GIF_FILE).setPackage(app.getPackageName())
                .putExtra("extra_gif_file_uri", uri));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(uri, MmsApp.pendingUri);
        assertEquals(WorkingMessage.IMAGE, activity.workingMessage.getAttachmentType());
        assertEquals(uri, activity.workingMessage.getAttachmentUri()); // as it is: no resized copy
        assertEquals(MessageType.MMS, activity.sendType);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_attachment_view).getVisibility());
    }

    @Test
    public void gifTabWithoutThePluginStartsItsDownload() {
        activity.openGifPlugin();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GifDownLoadIntentService.class.getName(), started.getComponent().getClassName());
    }
}
