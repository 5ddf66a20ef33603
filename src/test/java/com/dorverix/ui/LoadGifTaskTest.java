/*
 * Checks that an MMS picture opens in the GIF viewer and that Save copies its bytes. The test
 * builds a SendReq with one image/gif part holding GifFileReceiverTest.GIF, persists it to the
 * sent box, reads the thread id the store gave it, opens the compose screen on that thread and
 * builds a MessageInfo from the conversation's first row. It then runs LoadGifTask, polls until an
 * AlertDialog appears, checks the drawable in its GifImageView, presses the button that saves, and
 * checks the download folder, the saved bytes and the toast.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.gifimageview.GifImageView;
import com.dorverix.mms.PduPersister;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.util.StoragePaths;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadGifTaskTest {

    /** A thread's MMS picture opens in the GIF viewer; Save writes its bytes to the app's download folder. */
    @Test
    public void mmsGifIsShownAndSaved() throws Exception {
        // The providers must be in place before the PDU is persisted.
        PhoneProviders.install();
        Application app = RuntimeEnvironment.getApplication();
        SendReq req = new SendReq();
        // One recipient, 5550123, makes the store file the message in that single-address thread.
        req.setTo(new EncodedStringValue[] {new EncodedStringValue("5550123")});
        PduPart part = new PduPart();
        part.setContentType("image/gif".getBytes());
        // The content location gives the part the file name chosen.gif.
        part.setContentLocation("chosen.gif".getBytes());
        part.setData(GifFileReceiverTest.GIF);
        PduBody body = new PduBody();
        body.addPart(part);
        req.setBody(body);
        // persistPdu returns the Uri of the stored message, which the query below reads the thread
        // id from.
        Uri message = PduPersister.getPduPersister(0).persistPdu(req, Uri.parse("content://mms/sent"));

        Cursor cursor = SmsMmsDbManager.query2(app, message, new String[] {"thread_id"}, null, null, null, 0);
        cursor.moveToFirst();
        // The thread id is the one the store assigned while persisting.
        long thread = cursor.getLong(0);
        cursor.close();
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        // BubbleResources.projection selects the conversation columns that the MessageInfo
        // constructor reads.
        cursor = SmsMmsDbManager.query2(app, Uri.parse("content://mms-sms/conversations/" + thread),
                BubbleResources.projection, null, null, null, 0);
        cursor.moveToFirst();
        // Built from the first row, the persisted MMS and only message in the thread.
        MessageInfo info = new MessageInfo(app, "mms", cursor, 0, null);
        cursor.close();

        new LoadGifTask(activity, activity, info).execute();
        AlertDialog dialog = null;
        // Polls up to 500 times with a 10 ms sleep each, about 5 seconds, draining the main looper
        // each round; the instanceof check skips any other kind of dialog shown meanwhile.
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertNotNull(dialog);
        GifImageView view = (GifImageView) dialog.findViewById(R.id.gif_image_view);
        assertNotNull(view.getDrawable());
        // A width of 1 matches the 1x1 GIF.
        assertEquals(1, view.getDrawable().getIntrinsicWidth());

        // The negative button is the one that saves, as the checks below show.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The download folder is StoragePaths' directory with "download/" appended.
        File folder = new File(StoragePaths.getKksmsDirectory() + "download/");
        // listFiles returns null if the folder was never created, so the length check then fails
        // with an exception.
        File[] saved = folder.listFiles();
        // Exactly one file is expected, so the folder must hold nothing else before this test.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".gif"));
        assertArrayEquals(GifFileReceiverTest.GIF, Files.readAllBytes(saved[0].toPath()));
        // The toast names the folder path followed by a slash.
        assertEquals(app.getString(R.string.gif_saved_to, folder.getPath() + "/"), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
    }
}
