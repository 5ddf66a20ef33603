package com.dorverix.smspopup.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.android.internal.telephony.GsmAlphabet;

import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.receiver.SmsReceiver;
import com.dorverix.smspopup.receiver.SmsSentReceiver;
import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.ui.ConversationListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
    }

    /** Runs the service on the intent the receiver started, as the service's worker does. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class, started).create().get();
        service.onHandleIntent(started);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receive(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0, 4, (byte) from.length()});
        pdu.write(PhoneNumberUtils.numberToCalledPartyBCD(from));
        pdu.write(new byte[] {0, 0, 0x42, 0x10, 0x10, 0x21, 0, 0, 0});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }

    @Test
    public void aReceivedSmsIsNotifiedUnlessNotificationsAreOff() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receive("5550100", "Hello there");
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Hello there", shadowOf(shown).getContentText().toString());
        assertEquals("5550100", shadowOf(shown).getContentTitle().toString());

        manager.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.enabled_by_default), false).commit();
        receive("5550101", "Quiet");
        assertNull(shadowOf(manager).getNotification(1));
    }

    /** The pop-up shows the new message of the contact who sent it, not a newer one of another sender. */
    @Test
    public void aReceivedSmsPopsUpWithItsSendersMessage() throws Exception {
        // The app is in the background (tests before may have left its screens' flags set).
        ConversationListFragment.isVisible = false;
        ComposeMessageActivity.inForeground = false;
        PhoneProviders.addContact("Ann", "5550100");
        ContentValues values = new ContentValues();
        values.put("address", "5550199");
        values.put("body", "Your code is 1234");
        values.put("read", 0);
        values.put("date", System.currentTimeMillis() + 60000L);
        app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        receive("5550100", "Hello there");
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals("com.dorverix.smspopup.ui.SmsPopupActivity", popup.getComponent().getClassName());
        assertEquals("Ann", popup.getStringExtra("com.dorverix.smspopup.EXTRAS_CONTACT_NAME"));
        assertEquals("Hello there", popup.getStringExtra("com.dorverix.smspopup.EXTRAS_MESSAGE_BODY"));
    }

    @Test
    public void aFailedSendMovesTheMessageToFailed() {
        ContentValues values = new ContentValues();
        values.put("address", "5550100");
        values.put("body", "Out");
        values.put("type", Telephony.Sms.MESSAGE_TYPE_OUTBOX);
        Uri message = app.getContentResolver().insert(Uri.parse("content://sms"), values);
        // Robolectric's manifest reading drops the receiver's <data> filter, so the result is
        // addressed to the receiver the manifest names for it.
        app.sendOrderedBroadcast(new Intent(SmsReceiver.ACTION_MESSAGE_SENT, message)
                .setClass(app, SmsSentReceiver.class), null, null, null,
                SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        Cursor c = app.getContentResolver().query(message, new String[] {"type"}, null, null, null);
        c.moveToFirst();
        assertEquals(Telephony.Sms.MESSAGE_TYPE_FAILED, c.getInt(0));
        c.close();
    }
}
