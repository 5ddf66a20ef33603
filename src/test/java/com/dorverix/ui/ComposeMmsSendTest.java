/*
 * Drives the compose screen under Robolectric to check that a picture with no text goes out as a
 * multimedia message and is then filed by its send result. attachPicture walks the attach panel
 * and the picker dialog, returns a generated PNG as the picker's result, and polls until the
 * working message holds it. The test then taps Send, reads back the PDU that the shadow SmsManager
 * recorded through its content URI, and parses it. Finally it fires the recorded sent
 * PendingIntent, runs the service that the broadcast started, and polls the mms provider for the
 * thread's message box.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.GridView;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.services.SmsReceiverService;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduParser;
import com.google.android.mms.pdu_alt.SendReq;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ComposeMmsSendTest {

    /** Attaches a picture as the user does: the attach button, Picture, a choice the picker answers. */
    static void attachPicture(ComposeMessageActivity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        activity.findViewById(R.id.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first page of the attachment panel's view pager is a grid of attachment kinds, and
        // its item 0 is the picture entry.
        GridView grid = (GridView) activity.attachmentPanel.viewPager.getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // Picture
        // Tapping Picture opens an AlertDialog, so the latest dialog's list supplies the choice
        // that leads to the picker.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0); // choose
        shadowOf(Looper.getMainLooper()).idle();
        // This is the picker intent the activity started for a result; receiveResult answers that
        // same request, so the activity's result handler sees a matching request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        File picture = new File(app.getCacheDir(), "pic.png");
        // A 64×48 RGB image with untouched pixels is written as a real PNG file, so the file URI
        // handed back points at something an image decoder can open.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The attachment is not in the working message right after the result, so this polls up to
        // 200 times, sleeping 10 ms and draining the main looper each time; if it never arrives
        // the loop just ends and the caller's assertions fail.
        for (int i = 0; i < 200 && !activity.workingMessage.hasAttachment(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A picture with no text, Send → the radio gets an m-send-req to the thread's number with the picture; sent → sent box. */
    @Test
    public void pictureOnlyMessageGoesOutAsMmsAndLandsInSent() throws Exception {
        PhoneProviders.install();
        Application app = RuntimeEnvironment.getApplication();
        // A thread for one recipient is created or reused, and the compose intent opens it, so
        // Send has an address to use without typing one.
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550123")), 0);
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        attachPicture(activity);
        assertFalse(activity.workingMessage.hasText());
        assertTrue(activity.sendButton.isEnabled());

        activity.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // This test sets no default subscription, so it takes the default manager when the id is
        // -1; the shadow's recorded send is only read from the manager instance the app sent
        // through.
        int subscription = SmsManager.getDefaultSmsSubscriptionId();
        ShadowSmsManager radio = shadowOf(subscription == -1 ? SmsManager.getDefault()
                : SmsManager.getSmsManagerForSubscriptionId(subscription));
        ShadowSmsManager.SendMultimediaMessageParams sent = radio.getLastSentMultimediaMessageParams();
        InputStream in = app.getContentResolver().openInputStream(sent.getContentUri());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copies the stored PDU one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) != -1; ) {
            bytes.write(b);
        }
        in.close();
        // The cast fails with a ClassCastException if the recorded bytes parse to any PDU type
        // other than a send request.
        SendReq req = (SendReq) new PduParser(bytes.toByteArray()).parse();
        // startsWith accepts anything appended after the number in the address field, and the full
        // address is passed as the failure message.
        assertTrue(req.getTo()[0].getString(), req.getTo()[0].getString().startsWith("5550123"));
        PduBody body = req.getBody();
        assertEquals(1, body.getPartsNum());
        assertTrue(new String(body.getPart(0).getContentType()).startsWith("image/"));
        assertTrue(body.getPart(0).getData().length > 0);
        // After sending, the working message holds no attachment, and the composer's send type
        // reads SMS.
        assertFalse(activity.workingMessage.hasAttachment());
        assertEquals(MessageType.SMS, activity.sendType);

        // The platform reports it sent through the app's PendingIntent; the result moves it.
        sent.getSentIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the started service, so the test builds that service from the
        // recorded intent and runs create and startCommand itself.
        Robolectric.buildService(SmsReceiverService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        int box = 0;
        // The move into the box is not seen at once, so this polls the thread's first mms row up
        // to 200 times, 10 ms apart, and stops early once msg_box reads 2; a missing row counts as
        // 0.
        for (int i = 0; i < 200 && box != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Cursor cursor = app.getContentResolver().query(Uri.parse("content://mms"), new String[] {"msg_box"},
                    "thread_id = ?", new String[] {String.valueOf(thread)}, null);
            box = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            cursor.close();
        }
        assertEquals(2, box);
    }
}
