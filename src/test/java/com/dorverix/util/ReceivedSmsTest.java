/*
 * Feeds hand-built SMS-DELIVER PDUs to MessageUtils.saveReceivedSms and reads back what was
 * stored. A store argument selects which message store receives each message, and stored renders a
 * store's threads and their messages as one string for comparison. A sender on the blocker's
 * blacklist is instead counted in BlockerDatabase, leaves the SMS provider empty and makes the
 * save return null.
 */
package com.dorverix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.android.internal.telephony.GsmAlphabet;
import com.dorverix.MmsApp;
import com.dorverix.blocker.BlacklistEntry;
import com.dorverix.blocker.BlockerDatabase;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.provider.PhoneProviders;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceivedSmsTest {
    private MmsApp app;

    @Before
    public void setUp() {
        PhoneProviders.install();
        app = MmsApp.getInstance();
    }

    /** An SMS-DELIVER as the radio hands it over: no SMSC, 7-bit text. */
    private static SmsMessage[] deliver(String from, String text) throws Exception {
        // Written in order: the first header bytes with the sender's length in characters, the
        // sender as BCD, a fixed block of bytes, then the 7-bit packed text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0, 4, (byte) from.length()});
        pdu.write(PhoneNumberUtils.numberToCalledPartyBCD(from));
        pdu.write(new byte[] {0, 0, 0x42, 0x10, 0x51, 0x21, 0x43, 0x65, 0});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        // The 3gpp format makes createFromPdu parse the bytes as a GSM message, and the array
        // matches the form saveReceivedSms takes.
        return new SmsMessage[] {SmsMessage.createFromPdu(pdu.toByteArray(), "3gpp")};
    }

    /** "snippet read count" of the store's threads, then "body read" of the thread's messages. */
    private String stored(int store) {
        // query2 takes a store index as its last argument, so the same URI reads a different store
        // on each call.
        Cursor threads = SmsMmsDbManager.query2(app, Uri.parse("content://mms-sms/conversations?simple=true"),
                new String[] {"_id", "snippet", "read", "message_count"}, null, null, null, store);
        StringBuilder out = new StringBuilder();
        while (threads.moveToNext()) {
            out.append(threads.getString(1)).append(' ').append(threads.getInt(2)).append(' ').append(threads.getInt(3));
            // Messages are fetched per thread by its _id, and each message cursor is closed before
            // moving to the next thread.
            Cursor messages = SmsMmsDbManager.query2(app, Uri.parse("content://mms-sms/conversations/" + threads.getLong(0)),
                    new String[] {"body", "read"}, null, null, null, store);
            while (messages.moveToNext()) {
                out.append(" / ").append(messages.getString(0)).append(' ').append(messages.getInt(1));
            }
            messages.close();
        }
        threads.close();
        return out.toString();
    }

    @Test
    public void aReceivedSmsIsStoredUnreadInItsThreadOfTheGivenStore() throws Exception {
        // The fourth argument is the store: 0 for the first message and 1 for the second, so each
        // store should hold only its own thread.
        MessageUtils.saveReceivedSms(app, deliver("6505550100", "Hello there"), 0, 0, false, -1, null);
        MessageUtils.saveReceivedSms(app, deliver("6505550199", "In private"), 0, 1, false, -1, null);

        // Each store has one unread thread with a count of 1 whose snippet equals the body,
        // followed by the single message, also unread.
        assertEquals("Hello there 0 1 / Hello there 0", stored(0));
        assertEquals("In private 0 1 / In private 0", stored(1));
    }

    @Test
    public void anSmsFromABlacklistedSenderGoesToTheBlockerInsteadOfTheStore() throws Exception {
        BlacklistEntry entry = new BlacklistEntry();
        entry.phone = "6505550177";
        // The count is taken after inserting the entry and serves as a baseline, so any blocker
        // data already present does not affect the check.
        BlockerDatabase.insertBlacklistEntry(entry);
        int blocked = BlockerDatabase.getMessageCount();

        // A null return means the message was not saved to the message store.
        assertNull(MessageUtils.saveReceivedSms(app, deliver("6505550177", "Buy now"), 0, 0, false, -1, null));

        // Querying the SMS provider directly shows it stayed empty, while the blocker's count must
        // rise by exactly one.
        Cursor inbox = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
        assertEquals(0, inbox.getCount());
        inbox.close();
        assertEquals(blocked + 1, BlockerDatabase.getMessageCount());
    }
}
