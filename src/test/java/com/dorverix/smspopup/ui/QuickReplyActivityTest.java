package com.dorverix.smspopup.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;

import com.dorverix.R;
import com.dorverix.smspopup.services.SmsPopupUtilsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyActivityTest {

    private QuickReplyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickReplyActivity.class)
                .putExtra("com.dorverix.smspopup.EXTRAS_FROM_ADDRESS", "5551234")
                .putExtra("com.dorverix.smspopup.EXTRAS_THREAD_ID", 7L);
        return Robolectric.buildActivity(QuickReplyActivity.class, intent).setup().get();
    }

    /** Taps send and runs the service it starts; the text the SmsManager was given. */
    private static String send(String to) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.button_message_send_single).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SmsPopupUtilsService service = Robolectric.setupIntentService(SmsPopupUtilsService.class);
        java.lang.reflect.Method handle = SmsPopupUtilsService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS manager outlives the test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        assertEquals(to, sent.getDestinationAddress());
        return sent.getText();
    }

    @Test
    public void aReplyGoesToTheSender() throws Exception {
        QuickReplyActivity activity = open();
        activity.messageInput.setText("On my way");
        assertEquals("On my way", send("5551234"));
    }

    @Test
    public void theSignatureFollowsTheTypedText() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_signature_setting_key), "Bob").commit();
        QuickReplyActivity activity = open();
        assertEquals(" Bob", activity.messageInput.getText().toString());
        // Typed in front of the signature.
        activity.messageInput.getText().insert(0, "Hi");
        assertEquals("Hi Bob", send("5551234"));
    }

    @Test
    public void cancelKeepsTheTextAsADraft() {
        // The app's own SMS store stands in for the system's.
        Robolectric.buildContentProvider(com.dorverix.provider.SmsProvider.class).create("sms");
        QuickReplyActivity activity = open();
        activity.messageInput.setText("Later");
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Cursor c = activity.getContentResolver().query(Telephony.Sms.Draft.CONTENT_URI,
                new String[] { "body" }, "thread_id=?", new String[] { "7" }, null);
        c.moveToFirst();
        assertEquals("Later", c.getString(0));
        c.close();
    }
}
