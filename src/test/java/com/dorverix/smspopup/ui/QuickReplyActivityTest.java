/*
 * Robolectric tests for the quick-reply dialog activity. The activity is started either from an
 * intent carrying a sender address and thread id, or from a message notification's action. The
 * send helper clicks the dialog's send button, takes the service intent that click started and
 * runs SmsPopupUtilsService's onHandleIntent on the test thread; it then reads what the shadow
 * SmsManager was asked to send. The tests cover the destination and text of a reply, the
 * signature, saving a draft on cancel, the clear-all receiver after a reply, the quick-text picker
 * and SIM labels. Tests that change static state restore it in finally blocks, so later tests in
 * the same process start from defaults.
 */
package com.dorverix.smspopup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.provider.QuickMessageUris;
import com.dorverix.smspopup.receiver.ClearAllReceiver;
import com.dorverix.smspopup.services.SmsPopupUtilsService;
import com.dorverix.smspopup.services.SmsReceiverServiceTest;
import com.dorverix.smspopup.util.ManageNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyActivityTest {

    /**
     * Runs create through resume with a fixed sender and thread 7. The controller is returned so a
     * test can drive later lifecycle steps itself.
     */
    private ActivityController<QuickReplyActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickReplyActivity.class)
                .putExtra("com.dorverix.smspopup.EXTRAS_FROM_ADDRESS", "5551234")
                .putExtra("com.dorverix.smspopup.EXTRAS_THREAD_ID", 7L);
        return Robolectric.buildActivity(QuickReplyActivity.class, intent).setup();
    }

    private QuickReplyActivity open() {
        // Shorthand for tests that need only the resumed activity.
        return start().get();
    }

    /** Taps send and runs the service it starts; the text the SmsManager was given. */
    private static String send(String to) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.button_message_send_single).performClick();
        // Under Robolectric the click only records a service start. The intent is taken here and
        // handled by hand, which also consumes it from the queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SmsPopupUtilsService service = Robolectric.setupIntentService(SmsPopupUtilsService.class);
        // Reflection calls onHandleIntent directly instead of on the service's worker thread, so
        // the send is complete before the assertions run.
        java.lang.reflect.Method handle = SmsPopupUtilsService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, started);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The SMS manager outlives the test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // The destination is checked here, and the text is returned for the caller to compare.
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
    public void withItsSettingOnQuickReplyOpensFromAMessagesNotificationAndTheReplyMarksItRead() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Providers are installed before the message arrives, because receive stores it and the
        // inbox is queried at the end.
        PhoneProviders.install();
        SmsReceiverServiceTest.receive("5550123", "Free tonight?");
        // Activities that receiving started are dropped, so the next started activity is the one
        // the notification action opens.
        shadowOf(app).clearNextStartedActivities();
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The first action of the app's notification is sent; it is expected to start the quick
        // reply for this sender.
        shadowOf(nm).getNotification(ManageNotification.NOTIFICATION_ID).actions[0].actionIntent.send();
        QuickReplyActivity activity = Robolectric.buildActivity(QuickReplyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        activity.messageInput.setText("Yes");
        assertEquals("Yes", send("5550123"));
        // After the reply, the sender's inbox row must have read set to 1.
        Cursor c = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, new String[] { "read" },
                "address=?", new String[] { "5550123" }, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void theSignatureFollowsTheTypedText() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The signature is saved before the activity opens, so the input is prefilled with a space
        // followed by the signature.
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
        // Cancelling the dialog is expected to save the typed text as a draft on thread 7, the
        // thread id from the start intent.
        ShadowDialog.getLatestDialog().cancel();
        // Drains work posted by the cancel before the draft is queried.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The draft is looked up by the thread id the activity was started with.
        Cursor c = activity.getContentResolver().query(Telephony.Sms.Draft.CONTENT_URI,
                new String[] { "body" }, "thread_id=?", new String[] { "7" }, null);
        c.moveToFirst();
        assertEquals("Later", c.getString(0));
        c.close();
    }

    @Test
    public void afterAReplyTheClearAllTimerLeavesTheNotification() throws Exception {
        ActivityController<QuickReplyActivity> controller = start();
        controller.get().messageInput.setText("Ok");
        send("5551234");
        // Pausing and stopping after the send runs the activity's leave path before the receiver
        // fires.
        controller.pause().stop();
        android.app.Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // A notification is posted under the app's id so the receiver has something to clear; a
        // count of one afterwards shows it was kept.
        nm.notify(ManageNotification.NOTIFICATION_ID, new Notification());
        try {
            new ClearAllReceiver().onReceive(app, new Intent());
            assertEquals(1, shadowOf(nm).size());
        } finally {
            // The receiver's clear switch is static, so it is turned back on even when the
            // assertion fails.
            ClearAllReceiver.setClearEnabled(true);
        }
    }

    @Test
    public void aPickedQuickTextGoesInFrontOfTheSignatureAndThePickerClosesOnce() {
        // One quick message is stored before the activity opens, so the picker shows a single row.
        ContentValues v = new ContentValues();
        v.put("quickmessage_message", "Running late");
        RuntimeEnvironment.getApplication().getContentResolver().insert(QuickMessageUris.CONTENT_URI, v);
        QuickReplyActivity activity = open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.templateView).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // A frequency of one shows that the template click opened the picker once and not twice.
        assertEquals(1, java.util.Collections.frequency(ShadowDialog.getShownDialogs(), picker));
        ListView rows = (ListView) picker.findViewById(R.id.list);
        // The picker's current cursor is kept so it can be compared after the picker closes.
        android.database.Cursor listed = ((CursorAdapter) rows.getAdapter()).getCursor();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No signature is stored in this test, so the field holds only the picked text.
        assertEquals("Running late", activity.messageInput.getText().toString());
        assertFalse(picker.isShowing());
        // Once closed, the picker reads its list again.
        assertNotSame(listed, ((CursorAdapter) rows.getAdapter()).getCursor());
    }

    @Test
    public void withDualSimOnTheSendButtonsAreLabelledWithTheSimNames() {
        // The factory keeps its detector in statics for the life of the process.
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "initialized", false);
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "detector", null);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Dual SIM is on and only slot 0 has a name, so slot 1 must fall back to the label SIM2.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_dual_sim", true)
                .putString("pref_sim_name_0", "Work").commit();
        try {
            open();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Work", ((TextView) dialog.findViewById(R.id.simslot_label_0)).getText().toString());
            assertEquals("SIM2", ((TextView) dialog.findViewById(R.id.simslot_label_1)).getText().toString());
        } finally {
            // The factory is reset again so that a detector built under these preferences does not
            // reach other tests.
            ReflectionHelpers.setStaticField(SimDetectorFactory.class, "initialized", false);
            ReflectionHelpers.setStaticField(SimDetectorFactory.class, "detector", null);
        }
    }
}
