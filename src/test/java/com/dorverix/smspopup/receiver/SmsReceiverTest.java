/*
 * Robolectric tests of SmsReceiver, driven by broadcasting a raw PDU in the way the phone delivers
 * one and then idling the main looper so the receiver runs before the assertions. Helpers build
 * the PDU, count inbox rows for an address through SmsMmsDbManager.query2 in a given store (these
 * tests read store 0 as the normal inbox and store 1 as the private box), and take the flag off
 * the intent that starts SmsReceiverService. The tests cover routing of normal, blacklisted and
 * private-box senders, an auto-delete limit that keeps a thread's draft, a message delivered
 * twice, and a class 0 flash message.
 */
package com.dorverix.smspopup.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;

import com.android.internal.telephony.GsmAlphabet;

import com.dorverix.R;
import com.dorverix.blocker.BlacklistEntry;
import com.dorverix.blocker.BlockerDatabase;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.privatebox.PrivateBoxChecker;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.ui.ClassZeroActivity;
import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.ui.settings.SmsMmsPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
    }

    /** An SMS-DELIVER TPDU as the radio hands it over (no SMSC, 7-bit text); dcs 0x10 = class 0. */
    public static byte[] pdu(String from, String text, int dcs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The third byte is the character count of from, cast to a byte; the BCD call below then
        // writes the digits themselves.
        out.write(new byte[] {0, 4, (byte) from.length()});
        out.write(PhoneNumberUtils.numberToCalledPartyBCD(from));
        // dcs is written inside this fixed header block, so in these tests it is the only
        // difference between a normal message (0) and a flash message (0x10).
        out.write(new byte[] {0, (byte) dcs, 0x42, 0x10, 0x10, 0x21, 0, 0, 0});
        out.write(GsmAlphabet.stringToGsm7BitPacked(text));
        return out.toByteArray();
    }

    /**
     * The PDU goes in a one-element "pdus" array with format "3gpp", as the platform's SMS intents
     * carry it. Idling the main looper runs the receiver before this method returns, so checks
     * made straight afterwards see what it wrote.
     */
    private void deliver(String action, String from, String text, int dcs) throws Exception {
        app.sendBroadcast(new Intent(action).putExtra("pdus", new Object[] {pdu(from, text, dcs)})
                .putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(int store, String address) {
        Cursor c = SmsMmsDbManager.query2(app, Uri.parse("content://sms/inbox"), new String[] {"body"},
                "address = ?", new String[] {address}, null, store);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Each call takes one entry off the shadow's queue of started services. The service is started
     * with SMS_RECEIVED_ACTION even when the broadcast was SMS_DELIVER_ACTION, and the flag reads
     * as 0 if the extra is missing.
     */
    private int flagOfNextService() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.dorverix.smspopup.services.SmsReceiverService", service.getComponent().getClassName());
        assertEquals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, service.getAction());
        return service.getIntExtra(SmsReceiver.EXTRA_PRIVATE_BOX_OR_BLOCK, 0);
    }

    @Test
    public void plainBlockedAndPrivateSendersLandInTheirStores() throws Exception {
        BlacklistEntry spam = new BlacklistEntry();
        spam.phone = "5550199";
        spam.name = "Spam";
        BlockerDatabase.insertBlacklistEntry(spam);
        HashMap<String, String> secret = new HashMap<String, String>();
        secret.put("5550177", "Sam");
        PrivateBoxChecker.addContacts(secret);

        deliver(Telephony.Sms.Intents.SMS_DELIVER_ACTION, "5550100", "Hello", 0);
        assertEquals(1, count(0, "5550100"));
        assertEquals(SmsReceiver.FLAG_NORMAL, flagOfNextService());

        // The blocked count is read first, so the check below is an increase of one whatever
        // earlier tests left in the blocker's table.
        int blocked = BlockerDatabase.getMessageCount();
        deliver(Telephony.Sms.Intents.SMS_DELIVER_ACTION, "5550199", "Buy now", 0);
        assertEquals(0, count(0, "5550199"));
        assertEquals(blocked + 1, BlockerDatabase.getMessageCount());
        assertEquals(SmsReceiver.FLAG_BLOCKED, flagOfNextService());

        // A private-box sender's message is found only in store 1, not in the normal inbox.
        deliver(Telephony.Sms.Intents.SMS_DELIVER_ACTION, "5550177", "Psst", 0);
        assertEquals(0, count(0, "5550177"));
        assertEquals(1, count(1, "5550177"));
        assertEquals(SmsReceiver.FLAG_PRIVATE_BOX, flagOfNextService());
    }

    /** On the SMS/MMS settings screen: Delete old messages on, and this limit row set to the value. */
    public static void turnOnAutoDelete(String limitKey, String value) {
        SmsMmsPreferenceActivity settings = Robolectric.setupActivity(SmsMmsPreferenceActivity.class);
        // Clicking the check box preference turns "Delete old messages" on, as a user's tap would.
        settings.findPreference("pref_key_auto_delete").performClick(settings.getPreferenceScreen());
        EditTextPreference limit = (EditTextPreference) settings.findPreference(limitKey);
        // Clicking opens the row's edit dialog; the text is set there and confirmed with the
        // positive button, so the value is saved through the preference's own dialog path rather
        // than written to the preferences directly.
        limit.performClick(settings.getPreferenceScreen());
        limit.getEditText().setText(value);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withAutoDeleteOnALimitOfTwoKeepsTheNewestTwoOfTheThreadAndItsDraft() throws Exception {
        turnOnAutoDelete("pref_key_sms_delete_limit", "2");

        // The first message creates the thread; its thread_id is read back so the compose screen
        // can be opened on that thread.
        deliver(Telephony.Sms.Intents.SMS_DELIVER_ACTION, "5550111", "one", 0);
        Cursor first = SmsMmsDbManager.query2(app, Uri.parse("content://sms/inbox"), new String[] {"thread_id"},
                "address = ?", new String[] {"5550111"}, null, 0);
        first.moveToFirst();
        Intent open = ComposeMessageActivity.createComposeIntent(app, first.getLong(0), 0);
        first.close();
        ActivityController<ComposeMessageActivity> reply = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup();
        ((EditText) reply.get().findViewById(R.id.embedded_text_editor)).setText("on my way");
        // Pausing and stopping the compose screen with text in the editor is what leaves a draft
        // in the thread.
        reply.pause().stop();

        // Two more messages make three in a thread limited to two, so the oldest one must go.
        for (String text : new String[] {"two", "three"}) {
            deliver(Telephony.Sms.Intents.SMS_DELIVER_ACTION, "5550111", text, 0);
        }
        // Sorted newest first, with _id as the tie-break for equal dates, so the first row is the
        // newest message.
        Cursor c = SmsMmsDbManager.query2(app, Uri.parse("content://sms/inbox"), new String[] {"body"},
                "address = ?", new String[] {"5550111"}, "date DESC, _id DESC", 0);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("three", c.getString(0));
        c.close();
        // Opening the thread again shows that trimming the old messages kept the draft.
        EditText editor = (EditText) Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get()
                .findViewById(R.id.embedded_text_editor);
        assertEquals("on my way", editor.getText().toString());
    }

    @Test
    public void aMessageDeliveredTwiceIsStoredOnce() throws Exception {
        // The same PDU arrives first as SMS_DELIVER and then as SMS_RECEIVED, yet only one row is
        // stored.
        deliver(Telephony.Sms.Intents.SMS_DELIVER_ACTION, "5550123", "Twice", 0);
        deliver(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, "5550123", "Twice", 0);
        assertEquals(1, count(0, "5550123"));
        // The first call takes the single service start; the null after it shows that the service
        // was started only once.
        flagOfNextService();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aFlashMessageIsShownAndCanBeSaved() throws Exception {
        // A dcs of 0x10 gives a flash message: it is not stored but shown by ClassZeroActivity.
        deliver(Telephony.Sms.Intents.SMS_DELIVER_ACTION, "5550142", "Flash", 0x10);
        assertEquals(0, count(0, "5550142"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ClassZeroActivity.class.getName(), shown.getComponent().getClassName());

        ClassZeroActivity activity = Robolectric.buildActivity(ClassZeroActivity.class, shown).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button saves the message; idling lets that save run before the inbox is
        // counted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(0, "5550142"));
        assertEquals(true, activity.isFinishing());
    }
}
