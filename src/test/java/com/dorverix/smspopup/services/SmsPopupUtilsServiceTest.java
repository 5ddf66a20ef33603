/*
 * Tests quick-reply handling in SmsPopupUtilsService by calling onHandleIntent directly, on the
 * test thread, with an intent from reply() that carries the sender 5551234, thread 7, the reply
 * text and slot -1. An empty text sends nothing. A non-empty one is sent as a single text message
 * to the sender, which is checked through the shadow SmsManager's record of its last send.
 */
package com.dorverix.smspopup.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsPopupUtilsServiceTest {

    private Intent reply(String text) {
        return new Intent(SmsPopupUtilsService.ACTION_QUICKREPLY)
                .putExtra("com.dorverix.smspopup.EXTRAS_FROM_ADDRESS", "5551234")
                .putExtra("com.dorverix.smspopup.EXTRAS_THREAD_ID", 7L)
                .putExtra(SmsPopupUtilsService.EXTRAS_QUICKREPLY, text)
                .putExtra(SmsPopupUtilsService.EXTRAS_SLOT_ID, -1);
    }

    @Test
    public void aQuickReplyIsSentToTheSenderAndAnEmptyOneIsNot() {
        SmsPopupUtilsService service = Robolectric.setupIntentService(SmsPopupUtilsService.class);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        // An empty reply must leave the shadow with no recorded send; otherwise the later check
        // could not tell which call sent.
        service.onHandleIntent(reply(""));
        assertNull(sms.getLastSentTextMessageParams());

        service.onHandleIntent(reply("On my way"));
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("5551234", sent.getDestinationAddress());
        assertEquals("On my way", sent.getText());
    }
}
