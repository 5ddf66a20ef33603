/*
 * Feeds MMS push PDUs, built byte by byte, to PushReceiver and checks what lands in the providers.
 * The receiver stores a row and asks SmsManager to download from the PDU's content location. The
 * test then sends the download's result intent back to the receiver, either without a success code
 * or with RESULT_OK after writing a retrieved message to the content URI. state() reads the
 * thread's row through MessageInfo to get its download state. The second test checks the MMS
 * auto-delete limit against a mix of an SMS, a failed notice and two downloaded messages.
 */
package com.dorverix.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.dorverix.MmsApp;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.receiver.SmsReceiverTest;
import com.dorverix.ui.MessageInfo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * The location written into every notification PDU; each download request must carry this
     * exact URL.
     */
    private static final String LOCATION = "http://mmsc.invalid/m1";
    private MmsApp app;

    @Before
    public void setUp() {
        PhoneProviders.install();
        // MmsApp.getInstance serves as the context for the receivers and content queries below.
        app = MmsApp.getInstance();
    }

    /** An m-notification-ind: type, transaction id, version, from, size and content location. */
    private static byte[] notificationInd() throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {(byte) 0x8c, (byte) 0x82, (byte) 0x98, 'T', '1', 0, (byte) 0x8d, (byte) 0x92});
        byte[] from = "+15550100/TYPE=PLMN".getBytes("US-ASCII");
        pdu.write(new byte[] {(byte) 0x89, (byte) (from.length + 2), (byte) 0x80});
        pdu.write(from);
        pdu.write(new byte[] {0, (byte) 0x8e, 2, 0x10, 0x00, (byte) 0x83});
        pdu.write(LOCATION.getBytes("US-ASCII"));
        pdu.write(0);
        return pdu.toByteArray();
    }

    @Test
    public void aNotifiedMmsIsStoredDownloadedAndShowsRetryWhenTheDownloadFails() throws Exception {
        // The receiver reads the MIME type and the data extra; notificationInd() builds a new PDU
        // on each call.
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_DELIVER")
                .setType("application/vnd.wap.mms-message").putExtra("data", notificationInd());
        new PushReceiver().onReceive(app, push);

        // Robolectric's ShadowSmsManager records the last download request instead of fetching
        // anything.
        ShadowSmsManager.DownloadMultimediaMessageParams download =
                shadowOf(SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams();
        assertEquals(LOCATION, download.getLocationUrl());
        // Besides returning the state, state() asserts the row's type and size, so each call also
        // checks the stored notification.
        assertEquals(0x81, state());

        // The platform reports a failed download (result code not RESULT_OK).
        Intent result = shadowOf(download.getDownloadedIntent()).getSavedIntent();
        new PushReceiver().onReceive(app, result);
        assertEquals(0x82, state());
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The notification has no subject, and the sender shows as +15550100, the part of the
        // PDU's address before /TYPE=PLMN.
        assertEquals("Couldn't download (no subject) from +15550100.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAutoDeleteOnAnMmsLimitOfOneKeepsTheNewerDownloadedMmsAFailedNoticeAndTheTexts() throws Exception {
        // Turns on auto-delete with an MMS limit of 1, using SmsReceiverTest's helper.
        SmsReceiverTest.turnOnAutoDelete("pref_key_mms_delete_limit", "1");
        // One SMS is delivered first, so the thread holds a text alongside the MMS messages.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).putExtra("format", "3gpp")
                .putExtra("pdus", new Object[] {SmsReceiverTest.pdu("15550100", "Hello", 0)}));
        shadowOf(Looper.getMainLooper()).idle();
        // A first MMS whose download fails: its notice stays in the thread for a retry.
        new PushReceiver().onReceive(app, new Intent("android.provider.Telephony.WAP_PUSH_DELIVER")
                .setType("application/vnd.wap.mms-message").putExtra("data", notificationInd()));
        // The same unwrapping as in the first test: the result intent goes back to the receiver
        // without RESULT_OK.
        new PushReceiver().onReceive(app, shadowOf(shadowOf(SmsManager.getDefault())
                .getLastDownloadedMultimediaMessageParams().getDownloadedIntent()).getSavedIntent());

        // Two more notifications, each downloaded successfully; with a limit of one, only the
        // newer downloaded MMS is expected to remain.
        for (String subject : new String[] {"first", "second"}) {
            new PushReceiver().onReceive(app, new Intent("android.provider.Telephony.WAP_PUSH_DELIVER")
                    .setType("application/vnd.wap.mms-message").putExtra("data", notificationInd()));
            ShadowSmsManager.DownloadMultimediaMessageParams download =
                    shadowOf(SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams();
            // The platform writes the m-retrieve-conf (with a subject, as plain text) and reports success.
            OutputStream out = app.getContentResolver().openOutputStream(download.getContentUri());
            out.write(new byte[] {(byte) 0x8c, (byte) 0x84, (byte) 0x98, 'T', '1', 0, (byte) 0x8d, (byte) 0x92,
                    (byte) 0x89, 10, (byte) 0x80, '1', '5', '5', '5', '0', '1', '0', '0', 0, (byte) 0x96});
            // The subject, followed by its zero terminator, is the only part that differs between
            // the two rounds.
            out.write((subject + "\0").getBytes("US-ASCII"));
            out.write(new byte[] {(byte) 0x84, (byte) 0x83});
            out.close();
            // Sending the PendingIntent with RESULT_OK delivers a success result; idling the main
            // looper lets the receiver finish before the next round.
            download.getDownloadedIntent().send(app, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Cursor thread = app.getContentResolver().query(Uri.parse("content://mms-sms/conversations/1"),
                new String[] {"_id", "transport_type"}, null, null, null);
        // Three rows remain in thread 1: the SMS, the failed notice and the second downloaded MMS.
        assertEquals(3, thread.getCount());
        thread.close();
        // Sorting by m_type descending puts the 132 row first, and that row must carry the subject
        // "second".
        Cursor mms = app.getContentResolver().query(Uri.parse("content://mms"), new String[] {"sub", "m_type"},
                null, null, "m_type DESC");
        assertEquals(2, mms.getCount());
        mms.moveToFirst();
        assertEquals("second", mms.getString(0));
        assertEquals(132, mms.getInt(1));
        mms.moveToNext();
        assertEquals(130, mms.getInt(1));
        mms.close();
    }

    /** The download state of the thread's message as its row reads it. */
    private int state() {
        // Asks thread 1 only for the columns that MessageInfo reads.
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://mms-sms/conversations/1"),
                new String[] {"_id", "date", "m_type", "msg_box", "st", "m_size"}, null, null, null);
        cursor.moveToFirst();
        // MessageInfo reads the row at cursor position 0; the asserts after close() rely on the
        // values it has kept.
        MessageInfo message = new MessageInfo(app, "mms", cursor, 0, null);
        cursor.close();
        assertEquals(130, message.messageType);
        assertEquals(4096, message.messageSize);
        return message.getDownloadState();
    }
}
