/*
 * End-to-end tests of the SMS pop-up. setUp installs the phone providers and one contact; open
 * then delivers a message from that contact through the receiving service, records the stored
 * inbox row's id, and builds the activity from the intent the service started. The pop-up fills
 * its contact pager and marks messages read in the background, so open and the read check poll up
 * to 50 times with 20 ms sleeps and looper idles. The tests check the shown name and body, that
 * closing marks the message read, that a confirmed delete removes it, and that a typed reply is
 * sent, saved in Sent and marks the original read.
 */
package com.dorverix.smspopup.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.services.SmsPopupUtilsService;
import com.dorverix.smspopup.services.SmsReceiverServiceTest;
import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.ui.ConversationListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsPopupActivityTest {
    /**
     * Inbox row id of the message delivered by the latest open, used by message().
     */
    private long id;

    @Before
    public void setUp() {
        PhoneProviders.install();
        PhoneProviders.addContact("Ann", "5550100");
        // Screens that earlier tests left resumed are not in front now: the pop-up may show.
        ComposeMessageActivity.inForeground = false;
        ConversationListFragment.isVisible = false;
    }

    /** Ann's message arrives as the phone delivers it; the receiving service opens the pop-up. */
    private SmsPopupActivity open() throws Exception {
        SmsReceiverServiceTest.receive("5550100", "See you at noon");
        // The stored message is found by sender address, and the first matching row's id is kept.
        Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] { "_id" }, "address=?", new String[] { "5550100" }, null);
        stored.moveToFirst();
        id = stored.getLong(0);
        stored.close();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SmsPopupActivity activity = Robolectric.buildActivity(SmsPopupActivity.class, started).setup().get();
        // Waits up to 50 rounds of 20 ms, about one second, for the pager to get an item. If it
        // never fills, the loop ends and the test's own asserts fail.
        for (int i = 0; i < 50 && activity.contactPager.getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Reads the read column of this one message through its id appended to the SMS URI. An empty
     * cursor means the row is gone.
     */
    private Cursor message() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id), new String[] { "read" }, null, null, null);
    }

    @Test
    public void showsTheSenderAndTextAndClosingMarksItRead() throws Exception {
        SmsPopupActivity activity = open();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.popup_name)).getText().toString());
        assertEquals("See you at noon", ((TextView) activity.findViewById(R.id.popup_body)).getText().toString());

        // Closing marks the message read off the main thread, so the flag is polled with the same
        // 50 × 20 ms bound.
        activity.requestAction(SmsPopupActivity.ACTION_CLOSE);
        int read = 0;
        for (int i = 0; i < 50 && read == 0; i++) {
            Thread.sleep(20);
            Cursor c = message();
            c.moveToFirst();
            read = c.getInt(0);
            c.close();
        }
        assertEquals(1, read);
    }

    @Test
    public void deleteAfterItsConfirmRemovesTheMessage() throws Exception {
        SmsPopupActivity activity = open();
        activity.requestAction(SmsPopupActivity.ACTION_DELETE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = message();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void aReplyTypedInThePopupIsSentAndKeptInSent() throws Exception {
        SmsPopupActivity activity = open();
        activity.replyText.setText("On my way");
        activity.sendButton.performClick();

        // As in the quick-reply tests, the service intent started by the click is handled by
        // reflection on the test thread.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SmsPopupUtilsService service = Robolectric.setupIntentService(SmsPopupUtilsService.class);
        java.lang.reflect.Method handle = SmsPopupUtilsService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals("5550100", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("On my way", sms.getLastSentTextMessageParams().getText());
        // SmsManager.getDefault() persists across tests, so its last sent message is cleared.
        sms.clearLastSentTextMessageParams();
        Cursor c = activity.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI, new String[] { "address" },
                "body=?", new String[] { "On my way" }, null);
        assertEquals(1, c.getCount());
        c.close();
        // A successful send also finishes the pop-up.
        assertEquals(true, activity.isFinishing());
        // The answered message is read.
        c = message();
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
