package com.dorverix.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.dorverix.MmsApp;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.ui.MessageInfo;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private static final String LOCATION = "http://mmsc.invalid/m1";
    private MmsApp app;

    @Before
    public void setUp() {
        PhoneProviders.install();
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
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_DELIVER")
                .setType("application/vnd.wap.mms-message").putExtra("data", notificationInd());
        new PushReceiver().onReceive(app, push);

        ShadowSmsManager.DownloadMultimediaMessageParams download =
                shadowOf(SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams();
        assertEquals(LOCATION, download.getLocationUrl());
        assertEquals(0x81, state());

        // The platform reports a failed download (result code not RESULT_OK).
        Intent result = shadowOf(download.getDownloadedIntent()).getSavedIntent();
        new PushReceiver().onReceive(app, result);
        assertEquals(0x82, state());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Couldn't download (no subject) from +15550100.", ShadowToast.getTextOfLatestToast());
    }

    /** The download state of the thread's message as its row reads it. */
    private int state() {
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://mms-sms/conversations/1"),
                new String[] {"_id", "date", "m_type", "msg_box", "st", "m_size"}, null, null, null);
        cursor.moveToFirst();
        MessageInfo message = new MessageInfo(app, "mms", cursor, 0, null);
        cursor.close();
        assertEquals(130, message.messageType);
        assertEquals(4096, message.messageSize);
        return message.getDownloadState();
    }
}
