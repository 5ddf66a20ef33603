/*
 * Robolectric tests of SmsReceiverService and ReminderService, covering the path from a broadcast
 * PDU through the receiver and the started service to notifications, the pop-up, reminders and the
 * private box. receive() runs the whole chain on the test thread: broadcast, idle the main looper,
 * then build the service from the intent the receiver started and call onHandleIntent. runReminder
 * and alarm() tell scheduled alarms apart by whether their PendingIntent is a broadcast, and treat
 * the service ones as reminders. Some tests reset static screen flags or wake locks first, because
 * those outlive a single test in the same process.
 */
package com.dorverix.smspopup.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ListView;

import com.android.internal.telephony.GsmAlphabet;

import com.dorverix.R;
import com.dorverix.blocker.BlacklistEntry;
import com.dorverix.blocker.BlockerDatabase;
import com.dorverix.privatebox.PrivateBoxActivity;
import com.dorverix.privatebox.PrivateBoxChecker;
import com.dorverix.smspopup.util.ManageNotification;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.security.LockType;
import com.dorverix.security.pin.KeyguardPinActivity;
import com.dorverix.security.pin.KeyguardPinActivityTest;
import com.dorverix.smspopup.ui.SmsNotifyDefaultAcivity;
import com.dorverix.smspopup.util.WakeLockManager;
import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.ui.ConversationListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PhoneProviders.install();
    }

    /** Runs the service on the intent the receiver started, as the service's worker does. */
    private static void runStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only create() is run before onHandleIntent, not onStartCommand, so the work happens on
        // the test thread and not on the service's worker.
        SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class, started).create().get();
        service.onHandleIntent(started);
        // Idling runs whatever the service posted to the main looper, such as starting the pop-up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An SMS arrives as the phone delivers it (SMS_DELIVER with its PDU); the service it starts runs. */
    public static void receive(String from, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Same layout as SmsReceiverTest's pdu(), with the coding byte fixed at 0 for a normal
        // 7-bit message.
        pdu.write(new byte[] {0, 4, (byte) from.length()});
        pdu.write(PhoneNumberUtils.numberToCalledPartyBCD(from));
        pdu.write(new byte[] {0, 0, 0x42, 0x10, 0x10, 0x21, 0, 0, 0});
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        // The receiver runs here and starts the service, which runStartedService then runs.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }

    /** The reminder alarm set for the last message goes off, and the service it starts runs. */
    public static void runReminder() {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The first alarm that does not fire a broadcast is taken to be the reminder, and its
            // saved intent is handed straight to ReminderService.
            if (!shadowOf(alarm.operation).isBroadcastIntent()) {
                Intent remind = shadowOf(alarm.operation).getSavedIntent();
                Robolectric.buildService(ReminderService.class, remind).create().get().onHandleIntent(remind);
                return;
            }
        }
        throw new AssertionError("no reminder set");
    }

    @Test
    public void aReceivedSmsIsNotifiedUnlessNotificationsAreOff() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receive("5550100", "Hello there");
        // With no contact for the sender, id 1 shows the body as its text and the bare address as
        // its title.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Hello there", shadowOf(shown).getContentText().toString());
        assertEquals("5550100", shadowOf(shown).getContentTitle().toString());
        // Default vibration, before the default-notification screen was ever opened.
        assertTrue(manager.getNotificationChannel(shown.getChannelId()).shouldVibrate());

        // cancelAll() clears id 1 first, so the null below can only mean that nothing new was
        // posted once enabled_by_default was false.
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
        // Ann is the sender, so the pop-up should carry her name rather than her number.
        PhoneProviders.addContact("Ann", "5550100");
        // An unread message from another address, dated a minute in the future so it is the newest
        // in the inbox; the pop-up must still show Ann's message, not simply the newest unread
        // row.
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
    public void anUnreadMessageOutlastsTheUnlockDelayAndIsRemindedAsTheDefaultScreenSets() throws Exception {
        // Settings are changed on the default-notification screen itself: a click turns reminders
        // on, with an interval of "1" and a count of "2".
        SmsNotifyDefaultAcivity screen = Robolectric.setupActivity(SmsNotifyDefaultAcivity.class);
        screen.findPreference(app.getString(R.string.pref_reminders_enabled_key)).performClick(screen.getPreferenceScreen());
        ((ListPreference) screen.findPreference(app.getString(R.string.pref_reminder_interval_key))).setValue("1");
        ((ListPreference) screen.findPreference(app.getString(R.string.pref_reminder_count_key))).setValue("2");
        // An earlier test's message may still hold the screen's wake lock, whose alarm never fired.
        WakeLockManager.releaseAllWakeLocks();
        receive("5550100", "Call me");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(alarm(true)); // the unlock delay is over: ClearAllReceiver
        shadowOf(Looper.getMainLooper()).idle();
        // After the unlock-delay alarm, the message is still unread and its notification is still
        // showing.
        assertEquals(1, shadowOf(manager).size());

        ShadowAlarmManager.ScheduledAlarm reminder = alarm(false);
        // With an interval of "1", the reminder is due about 60000 ms from now, checked to within
        // 5000 ms.
        assertEquals(60000, reminder.triggerAtTime - System.currentTimeMillis(), 5000);
        shadowOf(alarms).fireAlarm(reminder);
        // Firing the alarm only records the started service, so the test runs ReminderService on
        // that intent itself.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ReminderService.class, started).create().get().onHandleIntent(started);
        // Still showing, so reminded again: the second of the two reminders is set.
        assertEquals(1, shadowOf(manager).size());
        assertTrue(alarm(false) != null);
    }

    /** The alarm set for a broadcast (true) or for a service (false). */
    private ShadowAlarmManager.ScheduledAlarm alarm(boolean broadcast) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Returns the first match in the shadow's list of scheduled alarms, or null when none
            // is of that kind.
            if (shadowOf(alarm.operation).isBroadcastIntent() == broadcast) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void tappingTheNotificationOpensTheSendersThread() throws Exception {
        PhoneProviders.addContact("Ann", "5550100");
        receive("5550100", "Open me");
        // Clearing the queue leaves the activity started by the tap as the next one, not the
        // pop-up started on arrival.
        shadowOf(app).clearNextStartedActivities();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(1).contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        // As the system starts it: the data's type, from its provider, picks the activity.
        tapped.setDataAndType(tapped.getData(), tapped.resolveType(app));
        // The activity is resolved through the package manager's intent filters, not read from a
        // component name, so the data type must point to ComposeMessageActivity.
        assertEquals(ComposeMessageActivity.class.getName(),
                app.getPackageManager().resolveActivity(tapped, 0).activityInfo.name);
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, tapped).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The thread's title comes from the phone-book name matched to the address.
        assertEquals("Ann", compose.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aPrivateContactsMessageIsNotifiedAsThePrivateBoxIsSet() throws Exception {
        HashMap<String, String> secret = new HashMap<String, String>();
        secret.put("5550178", "Sam");
        PrivateBoxChecker.addContacts(secret);
        // The private box's fake title and its vibration pattern are set as strings; "0,400" must
        // become the array {0, 400}.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pb_pref_fake_notification_title_key", "Weather")
                .putString("pb_pref_vibrate_pattern_key", "0,400").commit();
        receive("5550178", "Meet at eight");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(ManageNotification.notificationId(1));
        assertEquals("Weather", shadowOf(shown).getContentTitle().toString());
        // The text is a fixed line, so neither the body nor the real sender appears.
        assertEquals("You have new message", shadowOf(shown).getContentText().toString());
        assertArrayEquals(new long[] {0, 400}, shown.vibrate);
    }

    @Test
    public void tappingAPrivateMessagesNotificationOpensTheBoxThroughItsPin() throws Exception {
        // The private-box PIN is created by entering it twice, once to set it and once to confirm
        // it.
        KeyguardPinActivity.startCreate(app, LockType.PRIVATE_BOX);
        KeyguardPinActivity setup = Robolectric.buildActivity(KeyguardPinActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        KeyguardPinActivityTest.enter(setup, "5678");
        KeyguardPinActivityTest.enter(setup, "5678");
        HashMap<String, String> secret = new HashMap<String, String>();
        secret.put("5550144", "Dana");
        PrivateBoxChecker.addContacts(secret);
        PhoneProviders.addContact("Dana Price", "5550144");
        receive("5550144", "Only for you");
        // The simple conversations list is empty, so the private message made no thread visible in
        // the normal phone store.
        Cursor phoneThreads = app.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                null, null, null, null);
        assertEquals(0, phoneThreads.getCount());
        phoneThreads.close();

        shadowOf(app).clearNextStartedActivities();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the private notification opens the PIN lock, not the conversation.
        shadowOf(manager).getNotification(ManageNotification.notificationId(1)).contentIntent.send();
        KeyguardPinActivity lock = Robolectric.buildActivity(KeyguardPinActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // A wrong PIN starts nothing; only the correct one opens the box.
        KeyguardPinActivityTest.enter(lock, "1234");
        assertNull(shadowOf(app).getNextStartedActivity());
        KeyguardPinActivityTest.enter(lock, "5678");
        PrivateBoxActivity box = Robolectric.buildActivity(PrivateBoxActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) box.findViewById(R.id.list);
        // The box's list fills asynchronously, so the test polls up to 50 times, 10 ms apart and
        // idling the main looper each time, which is about half a second.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.unread).getVisibility());
        // A tap on the only row makes the box start the compose screen for that thread.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The title uses the phone-book name "Dana Price", not the name "Dana" kept by the private
        // box.
        assertEquals("Dana Price", compose.getSupportActionBar().getTitle().toString());
        // Opening the thread through the box leaves no notification showing.
        assertEquals(0, shadowOf(manager).size());
    }

    /** A blocked message is notified as the blocker's "Notify when a message is blocked" says. */
    @Test
    public void aBlacklistedSendersMessageIsNotifiedOnlyWhileTheBlockerSaysSo() throws Exception {
        BlacklistEntry spam = new BlacklistEntry();
        spam.phone = "5550198";
        BlockerDatabase.insertBlacklistEntry(spam);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        receive("5550198", "Cheap pills");
        // With the blocker's notify preference untouched, a blocked sender's message is still
        // notified under id 1.
        assertNotNull(shadowOf(manager).getNotification(1));
        manager.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("blocker_notify_when_blocked_message", false).commit();
        receive("5550198", "More pills");
        assertNull(shadowOf(manager).getNotification(1));
    }
}
