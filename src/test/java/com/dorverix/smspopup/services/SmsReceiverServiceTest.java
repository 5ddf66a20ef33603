package com.dorverix.smspopup.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import com.android.internal.telephony.GsmAlphabet;

import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;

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
}
