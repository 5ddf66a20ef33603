/*
 * Exercises how a received MMS appears in ComposeMessageActivity and how forwarding copies it.
 * receivedMms writes an inbox MMS straight into the fake content providers: the message row, a
 * sender address, a text part and a 40x30 PNG part whose bytes are written through the part's URI.
 * Slideshows and thumbnails load asynchronously, so tests poll with await, which lets loader
 * threads and the main looper run, and then build a fresh row from the adapter to see the loaded
 * state. The forward test follows a menu click into a draft copy and the ForwardMessageActivity
 * that takes it over.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.Conversation;
import com.dorverix.model.Slideshow;
import com.dorverix.provider.PhoneProviders;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A received MMS in its thread, and its forward copy in drafts. */
@RunWith(RobolectricTestRunner.class)
public class MmsThreadTest {
    private Application app;
    /**
     * Thread id for 5550123, created in setUp; receivedMms asks getOrCreateThreadId for the same
     * address, so each test's MMS is expected to land in this thread.
     */
    private long thread;

    @Before
    public void setUp() {
        PhoneProviders.install();
        app = RuntimeEnvironment.getApplication();
        thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550123")), 0);
        // Cleared and reloaded after the thread exists, so neither the conversation cache nor
        // AddressLookup holds state from before it.
        Conversation.invalidateCache();
        AddressLookup.getInstance(0).load();
    }

    /** A received MMS (m-retrieve-conf in the inbox) from address with a text part and a 40x30 PNG part. */
    static Uri receivedMms(String address, String subject, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("thread_id", Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList(address)), 0));
        values.put("m_type", 132);
        values.put("msg_box", 1);
        // MMS dates are kept in seconds, unlike SMS in milliseconds, hence the division by 1000.
        values.put("date", System.currentTimeMillis() / 1000);
        values.put("sub", subject);
        values.put("ct_t", "application/vnd.wap.multipart.related");
        // The new message's id is the last path segment of the returned URI; it keys the addr and
        // part rows inserted below.
        String id = resolver.insert(Uri.parse("content://mms/inbox"), values).getLastPathSegment();
        values = new ContentValues();
        values.put("address", address);
        values.put("type", 137);
        values.put("charset", 106);
        // Adds the sender as an address row of this message, so the thread shows who sent it.
        resolver.insert(Uri.parse("content://mms/" + id + "/addr"), values);
        values = new ContentValues();
        values.put("seq", 0);
        values.put("ct", "text/plain");
        values.put("chset", 106);
        values.put("text", text);
        resolver.insert(Uri.parse("content://mms/" + id + "/part"), values);
        values = new ContentValues();
        values.put("seq", 1);
        values.put("ct", "image/png");
        values.put("cl", "beach.png");
        // The picture part is inserted with no data; its bytes are written next through the URI
        // this insert returns.
        Uri picture = resolver.insert(Uri.parse("content://mms/" + id + "/part"), values);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x30 RGB image encoded to PNG with ImageIO, so the thumbnail's 40-pixel width can be
        // checked later.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        OutputStream out = resolver.openOutputStream(picture);
        out.write(png.toByteArray());
        // Closing the stream completes the write before the message URI is returned.
        out.close();
        return Uri.parse("content://mms/" + id);
    }

    /**
     * Lays the list out at 480 by 4000 so the adapter can build rows, then builds a new view with
     * no convertView, so each call reflects the message as it is at that moment.
     */
    private static MessageListItem row(ComposeMessageActivity activity, int position) {
        MessageListView list = activity.messageList;
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return (MessageListItem) list.getAdapter().getView(position, null, list);
    }

    /** Lets the loaders' threads run and their results reach the main thread, until done. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, about 5 seconds in all, draining the main looper
        // each round; it returns quietly on timeout, leaving the assertions that follow to report
        // the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Bitmap thumbnail(MessageListItem row) {
        ImageView image = (ImageView) row.findViewById(R.id.image_view);
        // Null when the row has no image view or it does not show a bitmap yet.
        return image == null || !(image.getDrawable() instanceof BitmapDrawable) ? null
                : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void aReceivedMmsShowsItsSubjectTextAndPictureInItsThread() throws Exception {
        receivedMms("5550123", "Our trip", "Greetings from the beach");
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        MessageListItem first = row(activity, 0);
        // The first row only serves to wait until its message has a slideshow; a fresh row is then
        // built so it binds after the load.
        await(() -> first.message.slideshow != null);
        MessageListItem row = row(activity, 0);
        // Waits for the image to reach its 40-pixel width, not just for any bitmap.
        await(() -> thumbnail(row) != null && thumbnail(row).getWidth() == 40);

        Slideshow slides = row.message.slideshow;
        assertNotNull(slides);
        assertEquals(Slideshow.IMAGE, row.message.attachmentType);
        assertEquals("beach.png", slides.getSlide(0).getImage().getSrc());
        String text = ((TextView) row.findViewById(R.id.text_view)).getText().toString();
        // The text is passed as the message so a failure shows it; the subject is expected first,
        // followed by the body.
        assertTrue(text, text.startsWith("Our trip") && text.contains("Greetings from the beach"));
        assertEquals(40, thumbnail(row).getWidth());
    }

    @Test
    public void thePicturesOfTwoReceivedMmsShowInTheirBubbles() throws Exception {
        receivedMms("5550123", null, "First");
        receivedMms("5550123", null, "Second");
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        // Each of the two rows goes through the same wait and size check.
        for (int i = 0; i < 2; i++) {
            MessageListItem first = row(activity, i);
            await(() -> first.message.slideshow != null);
            MessageListItem row = row(activity, i);
            await(() -> thumbnail(row) != null);
            // Width is fixed at exactly 480; a height spec of 0 is UNSPECIFIED, so only the width
            // is constrained.
            row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
            assertEquals(40, row.findViewById(R.id.image_view).getMeasuredWidth());
        }
    }

    @Test
    public void aForwardedMmsIsCopiedIntoDraftsWithItsPartsAndOpensInTheForwardScreen() throws Exception {
        Uri received = receivedMms("5550123", "holiday", "See you");
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        MessageInfo message = row(activity, 0).message;
        // Forwarding starts only once the message's payload has loaded.
        await(() -> message.payload != null);
        assertNotNull(message.payload);

        // The click on menu id 15 is expected to copy the message into drafts and start the
        // forward screen, as the checks below require.
        new MessageMenuItemListener(activity, message, 0).onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(15));

        assertNotNull(activity.attachmentUri);
        Cursor draft = app.getContentResolver().query(activity.attachmentUri, new String[] {"sub", "msg_box"}, null, null, null);
        assertTrue(draft.moveToFirst());
        assertEquals(app.getString(R.string.forward_prefix) + "holiday", draft.getString(0));
        // msg_box 3 is the drafts box, and the subject must carry the forward prefix.
        assertEquals(3, draft.getInt(1));
        draft.close();
        Slideshow copy = Slideshow.load(Uri.parse("content://mms/" + activity.attachmentUri.getLastPathSegment()), 0);
        assertEquals("See you", copy.getText());
        assertTrue(copy.getSlide(0).hasImage());
        assertTrue(!copy.getSlide(0).getImage().getUri().equals(
                Slideshow.load(received, 0).getSlide(0).getImage().getUri()));

        // The forward screen is built from the intent the menu click started.
        android.content.Intent intent = shadowOf(app).getNextStartedActivity();
        ForwardMessageActivity forward = Robolectric.buildActivity(ForwardMessageActivity.class, intent).setup().get();
        assertEquals("See you", forward.messageEditor.getText().toString());
        assertEquals(app.getString(R.string.forward_prefix) + "holiday", forward.subjectEditor.getText().toString());
        assertEquals(WorkingMessage.IMAGE, forward.workingMessage.getAttachmentType());
        assertTrue(forward.isRecipientsEditorVisible());
        // Once the forward screen has opened, a query on the copy's URI returns no rows.
        Cursor gone = app.getContentResolver().query(activity.attachmentUri, null, null, null, null);
        assertEquals(0, gone.getCount()); // the copy is in the forward's own draft now
        gone.close();
    }
}
