package com.dorverix.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.widget.ListView;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.util.MessageUtils;
import com.dorverix.util.SyncDbHelper;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlockerActivityTest {

    @Before
    public void setUp() {
        PhoneProviders.install();
        ReflectionHelpers.setStaticField(SyncDbHelper.class, "instance", null);
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static SmsMessage sms(String from, String body) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The octets in order: an SMSC length of zero, the SMS-DELIVER first octet, the sender
        // length in digits, and 0x81 as the type of address.
        pdu.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
        // Digits are packed two per octet with the nibbles swapped, and an odd count is padded
        // with F. For example, "5550199" becomes 55 05 91 F9.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // Protocol identifier 0, data coding scheme 0x08 for UCS-2, then seven timestamp octets.
        pdu.write(new byte[] { 0x00, 0x08, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 });
        byte[] text = body.getBytes("UTF-16BE");
        // For UCS-2 the user data length counts octets, two per character, so "hello" gives 10.
        // Only the low byte of the length is written.
        pdu.write(text.length);
        pdu.write(text);
        return SmsMessage.createFromPdu(pdu.toByteArray(), "3gpp");
    }

    private static void receive(String from, String body) throws Exception {
        MessageUtils.saveReceivedSms(MmsApp.getInstance(), new SmsMessage[] { sms(from, body) }, 0, 0, false, -1, body);
    }

    @Test
    public void blockedSenderAndKeywordGoToTheBlockerListNotTheInbox() throws Exception {
        // The stored number has a plus, spaces and a dash, while the sender arrives as 15550100,
        // so the match is expected to ignore that formatting.
        BlacklistEntry entry = new BlacklistEntry();
        entry.name = "Spam";
        entry.phone = "+1 555-0100";
        BlockerDatabase.insertBlacklistEntry(entry);
        KeywordEntry keyword = new KeywordEntry();
        keyword.keyword = "lottery";
        BlockerDatabase.insertKeyword(keyword);
        BlockerActivity activity = Robolectric.setupActivity(BlockerActivity.class);

        // Three senders: one blacklisted, one caught by the keyword, and one that neither rule
        // matches.
        receive("15550100", "hello");
        receive("5550199", "you won the lottery");
        receive("5550123", "see you at noon");
        // Idling the main looper lets the activity's list pick up the new rows.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.adapter.getCount());
        // Row 0 of the list is expected to be the keyword match.
        assertEquals("you won the lottery", ((Cursor) activity.adapter.getItem(0)).getString(
                ((Cursor) activity.adapter.getItem(0)).getColumnIndex("body")));
        Cursor inbox = MmsApp.getInstance().getContentResolver().query(
                Uri.parse("content://sms/inbox"), new String[] { "body" }, null, null, null);
        assertEquals(1, inbox.getCount());
        inbox.moveToFirst();
        assertEquals("see you at noon", inbox.getString(0));
        inbox.close();
    }

    @Test
    public void aRestoredMessageGoesToItsInboxThreadAndLeavesTheList() throws Exception {
        BlacklistEntry entry = new BlacklistEntry();
        entry.phone = "5550100";
        BlockerDatabase.insertBlacklistEntry(entry);
        // The message is received before the activity opens, so it is in the list from the start.
        receive("5550100", "let me in");
        BlockerActivity activity = Robolectric.setupActivity(BlockerActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.blocker_list);

        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, activity.adapter.getCount());
        // Looks up the store-0 thread for the sender; the restored body must be in that thread.
        long thread = Conversation.getOrCreateThreadId(activity, "5550100", 0);
        Cursor inbox = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] { "body" }, "thread_id = ?", new String[] { Long.toString(thread) }, null);
        assertTrue(inbox.moveToFirst());
        assertEquals("let me in", inbox.getString(0));
        inbox.close();
    }

    @Test
    public void clearAllEmptiesTheListAfterTheConfirmDialog() {
        // Two identical value sets are inserted in one call, yet the list is expected to show a
        // single row.
        BlockerDatabase.insertMessage(message("5550100", "one"), message("5550100", "one"));
        BlockerActivity activity = Robolectric.setupActivity(BlockerActivity.class);
        assertEquals(1, activity.adapter.getCount());

        // Menu item 1 opens the clear-all confirmation.
        assertTrue(shadowOf(activity).clickMenuItem(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, activity.adapter.getCount());
        assertEquals(0, BlockerDatabase.getMessageCount());
    }

    private static android.content.ContentValues message(String address, String body) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("address", address);
        values.put("body", body);
        // Uses the current time as the date, so each call can stamp a different value.
        values.put("date", System.currentTimeMillis());
        return values;
    }
}
