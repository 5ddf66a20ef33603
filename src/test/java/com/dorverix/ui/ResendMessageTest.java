/*
 * Checks the resend path for a failed SMS: a failed row is stored for 5550177, its thread is
 * opened, and the row's speakerIcon view is clicked to raise the not-sent dialog. Its positive
 * button opens a confirm dialog that must quote the text, and that dialog's positive button sends
 * it. The test then polls the shadow SmsManager of subscription 1 for the outgoing multipart text
 * and checks that one row with that body remains, no longer failed.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;

import com.dorverix.R;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ResendMessageTest {
    /**
     * Base SMS provider URI, used for both the insert and the final query.
     */
    private static final Uri SMS = Uri.parse("content://sms");

    /**
     * Presses a button of the newest dialog and drains the main looper, so the next dialog or the
     * send has started before the test goes on.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The failed message's "!" offers Resend; its confirm dialog sends the text to the thread again. */
    @Test
    public void resendingAFailedMessageSendsItAgain() throws InterruptedException {
        PhoneProviders.install();
        // Subscription 1 is made the default so the send reaches the SmsManager checked at the
        // end.
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        Application app = RuntimeEnvironment.getApplication();
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550177")), 0);
        // Cleared and reloaded after the thread is created, so the activity sees it and its
        // recipient.
        Conversation.invalidateCache();
        AddressLookup.getInstance(0).load();
        ContentValues values = new ContentValues();
        values.put("thread_id", thread);
        values.put("address", "5550177");
        values.put("body", "try me again");
        // Type 5 is the SMS provider's failed type, which the final check expects to have changed.
        values.put("type", 5);
        // SMS dates are in milliseconds.
        values.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(SMS, values);

        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MessageListView list = activity.messageList;
        // Gives the list a size so the adapter can build the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        MessageListItem row = (MessageListItem) list.getAdapter().getView(0, null, list);
        // Clicking this row's speakerIcon view is what raises the not-sent dialog.
        row.findViewById(R.id.speakerIcon).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // "Resend" of the not-sent dialog
        // The confirm dialog must quote the failed text before it is sent.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("try me again"));
        press(DialogInterface.BUTTON_POSITIVE); // the resend dialog's send

        ShadowSmsManager radio = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        // The send happens asynchronously, so this polls up to 100 times, 20 ms apart, until a
        // multipart send is recorded.
        for (int i = 0; i < 100 && radio.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5550177", radio.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Arrays.asList("try me again"), radio.getLastSentMultipartTextMessageParams().getParts());
        // Counting rows by body would catch both a leftover failed row and a duplicate.
        Cursor cursor = app.getContentResolver().query(SMS, new String[] {"type"}, "body = ?", new String[] {"try me again"}, null);
        assertEquals(1, cursor.getCount()); // the failed one is gone; the new one is on its way
        cursor.moveToFirst();
        // The remaining row must have left the failed type.
        assertTrue(cursor.getInt(0) != 5);
        cursor.close();
    }
}
