/*
 * Walks ComposeMessageActivity through attaching a picture. The attach button opens the panel, and
 * the first grid item and the first dialog choice start ACTION_GET_CONTENT for images. The result
 * is a 1600x1200 PNG, which becomes a part of an MMS draft. The test then opens the slideshow
 * editor on the draft, sets slide 1 to 8 seconds and reads the SMIL part back. Finally it removes
 * the image and checks that the message is SMS again. Each UI step is followed by idling the main
 * looper, and the attachment is polled for because it arrives from background work.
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
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;

import java.awt.image.BufferedImage;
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

@RunWith(RobolectricTestRunner.class)
public class ComposeAttachmentTest {

    /** Panel → Picture → choose; the chosen picture is resized into the draft, shown, and the message is MMS; remove → SMS. */
    @Test
    public void pickedPictureMakesMmsAndRemoveMakesSms() throws Exception {
        PhoneProviders.install();
        Application app = RuntimeEnvironment.getApplication();
        // A thread with one recipient gives the compose screen an existing conversation to open.
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550123")), 0);
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A draft with only a recipient and no content starts as SMS.
        assertFalse(activity.workingMessage.isMms());

        activity.findViewById(R.id.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.attachmentPanel.getVisibility());
        GridView grid = (GridView) activity.attachmentPanel.viewPager.getChildAt(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // Picture
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0); // choose
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals(100, started.requestCode);

        // A 1600 by 1200 picture written with ImageIO into the cache dir; the size check below
        // requires the attached copy to fit within MAX_MESSAGE_SIZE.
        File picture = new File(app.getCacheDir(), "big.png");
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Polls up to 200 times at 10 ms, about two seconds, idling the looper each time so
        // results posted back from the background can be applied.
        for (int i = 0; i < 200 && !activity.workingMessage.hasAttachment(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.workingMessage.isMms());
        assertEquals(WorkingMessage.IMAGE, activity.workingMessage.getAttachmentType());
        Uri attached = activity.workingMessage.getAttachmentUri();
        // the resized copy, a part of the multimedia draft, not the original
        assertEquals("part", attached.getPathSegments().get(0));
        // Counts the attached part's bytes one read at a time so they can be compared with the
        // size limit.
        InputStream in = app.getContentResolver().openInputStream(attached);
        int size = 0;
        while (in.read() != -1) {
            size++;
        }
        in.close();
        assertTrue(size > 0 && size <= WorkingMessage.MAX_MESSAGE_SIZE);
        assertEquals(MessageType.MMS, activity.sendType);
        assertEquals(View.VISIBLE, activity.attachmentEditor.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_attachment_view).getVisibility());
        // While the draft is multimedia, the counter view shows the text MMS.
        assertEquals("MMS", activity.counterView.getText().toString());

        // Edit → the slideshow editor on the draft; slide 1 set to 8 s goes into the draft's SMIL.
        activity.findViewById(R.id.edit_slideshow_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 106 and the component name identify the editor launch. The intent's data is
        // the draft's URI, which is used below to find the SMIL part.
        assertEquals(106, started.requestCode);
        assertEquals(SlideshowEditActivity.class.getName(), started.intent.getComponent().getClassName());
        SlideshowEditActivity editor = Robolectric.buildActivity(SlideshowEditActivity.class, started.intent).setup().get();
        // editDuration(0) asks another activity for slide 0's duration, and that request carries
        // the current 5 seconds.
        editor.editDuration(0);
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(5, asked.intent.getIntExtra("dur", 0));
        // Returning 8 with slide_index 0 sets the first slide to 8 seconds; the SMIL is queried
        // right after, with no further idling.
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("dur", 8).putExtra("slide_index", 0));
        // Selects the draft's part rows whose ct column is application/smil and reads their text.
        Cursor smil = app.getContentResolver().query(Uri.withAppendedPath(started.intent.getData(), "part"),
                new String[] {"text"}, "ct = ?", new String[] {"application/smil"}, null);
        assertTrue(smil.moveToFirst());
        // The 8 seconds appear in the SMIL as 8000ms on the par element that holds the image.
        assertTrue(smil.getString(0), smil.getString(0).contains("<par dur=\"8000ms\"><img src="));
        smil.close();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        activity.findViewById(R.id.remove_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.workingMessage.isMms());
        assertEquals(MessageType.SMS, activity.sendType);
        assertEquals(View.GONE, activity.attachmentEditor.getVisibility());
        // Querying the attached part's URI again shows whether the part row was deleted along with
        // the image.
        Cursor part = app.getContentResolver().query(attached, null, null, null, null);
        assertFalse(part != null && part.moveToFirst()); // the draft's part went with it
        if (part != null) {
            part.close();
        }
        assertEquals(View.GONE, activity.counterView.getVisibility()); // no "MMS" for a short text
    }
}
