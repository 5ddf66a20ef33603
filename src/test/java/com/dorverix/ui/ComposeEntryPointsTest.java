/*
 * Robolectric tests of three ways into ComposeMessageActivity: the menu's contact picker, the
 * menu's scheduler (through TimeDatePickerActivity), and snap-message mode opened from navigation.
 * Before each test, setUp installs the fake phone providers and clears ScheduleUtils' cached
 * AlarmManager. Each test then opens the activity and idles the main looper so its start-up work
 * has run. Results are read back from the SMS provider, the shadow AlarmManager, the shadow
 * SmsManager and a local SnapMessageServer that keeps uploaded files by name.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.scheduled.ScheduleUtils;
import com.dorverix.snapmessage.SnapMessageServer;
import com.dorverix.snapmessage.SnapMessageService;
import com.dorverix.timedatepicker.TimeDatePickerActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
/** The compose screen's entries into the contact picker, the scheduler and snap messages. */
public class ComposeEntryPointsTest {
    /**
     * The application of the current test, fetched anew in setUp because each test gets a new one.
     */
    private Application app;

    @Before
    public void setUp() {
        PhoneProviders.install();
        app = RuntimeEnvironment.getApplication();
        // ScheduleUtils keeps the AlarmManager of its first call; each test has a new application.
        ReflectionHelpers.setStaticField(ScheduleUtils.class, "alarmManager", null);
    }

    /**
     * Runs the activity through setup (create, start, resume), then drains the main looper so work
     * it posted while starting is done before the test reads its views.
     */
    private ComposeMessageActivity open(Intent intent) {
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void twoContactsChosenInTheMenusPickerBecomeTheRecipients() throws Exception {
        PhoneProviders.addContact("Ann", "5550101");
        PhoneProviders.addContact("Bob", "5550102");
        ComposeMessageActivity activity = open(new Intent(app, ComposeMessageActivity.class));
        shadowOf(activity).clickMenuItem(R.id.menu_pick_contacts);
        // Each round sleeps so other threads can run, then idles so whatever they posted to the
        // main thread is delivered; 20 rounds give about 200 ms of wall time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // While the picker is showing, the message list is hidden.
        assertEquals(View.GONE, activity.messageList.getVisibility());
        ListView phones = (ListView) activity.findViewById(R.id.pick_list);
        // Items 0 and 1 select both contacts; the recipients assertion below expects them in that
        // order.
        phones.performItemClick(null, 0, 0);
        phones.performItemClick(null, 1, 0);
        activity.findViewById(R.id.pick_done).performClick();
        // Each of the 40 rounds advances the looper clock by 100 ms, about 4 s of looper time in
        // all, so delayed UI steps after Done also run.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Arrays.asList("5550101", "5550102"), activity.recipientsEditor.getRecipients());
        assertEquals(View.VISIBLE, activity.messageList.getVisibility());
        assertEquals(View.GONE, activity.recipientsPickerContainer.getVisibility());
    }

    @Test
    public void theMenusScheduleStoresTheTextInSentWithItsMarkerAndSetsItsAlarm() {
        // The thread for 5550100 exists before the activity opens, so the scheduled row can be
        // checked for this same thread id.
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550100")), 0);
        ComposeMessageActivity activity = open(ComposeMessageActivity.createComposeIntent(app, thread, 0));
        activity.messageEditor.setText("see you");
        shadowOf(activity).clickMenuItem(R.id.menu_schedule_message);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The schedule picker is started for a result with code 110; receiveResult below answers
        // that same request.
        assertEquals(110, request.requestCode);

        TimeDatePickerActivity picker = Robolectric.buildActivity(TimeDatePickerActivity.class, request.intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One click on the year picker's increment raises the chosen year by one step before the
        // choice is confirmed.
        dialog.findViewById(R.id.year_picker).findViewById(R.id.np_increment).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picked time comes back as extra_scheduled_time; the stored row's date and the
        // alarm's trigger time must both equal it.
        Intent result = shadowOf(picker).getResultIntent();
        long time = result.getLongExtra("extra_scheduled_time", 0);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);

        Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms/sent"),
                new String[] {"_id", "body", "date", "thread_id"}, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String id = cursor.getString(0);
        String body = cursor.getString(1);
        // The stored body is the text, then "#scs#", the time, "_%@", a part not checked here, and
        // "#sce#"; only the part before the unchecked part and the closing "#sce#" are compared.
        assertTrue(body, body.startsWith("see you#scs#" + time + "_%@") && body.endsWith("#sce#"));
        assertEquals(time, cursor.getLong(2));
        assertEquals(thread, cursor.getLong(3));
        cursor.close();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(time, alarm.triggerAtTime);
        // The alarm's PendingIntent carries the stored row's _id as EXTRA_SCHEDULED_ID, which ties
        // the alarm to that message.
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRA_SCHEDULED_ID"));
        // Once the message is scheduled, the editor is left empty.
        assertEquals("", activity.messageEditor.getText().toString());
    }

    @Test
    public void aSnapMessageOpenedAsTheDrawerOpensItUploadsThePictureAndSendsTheLink() throws Exception {
        // server.address() is the base from which the expected link and image URL are built below.
        SnapMessageServer server = new SnapMessageServer(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_snap_message_server", server.address()).commit();
        // The phone's SMS service, which SmsManager asks before it splits a text.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        try {
            ComposeMessageActivity activity = open(new Intent(app, ComposeMessageActivity.class)
                    .putExtra("EXTRA_IS_OPEN_FROM_NAVIGATION_SNAP_MESSAGE", true));
            // The attached picture's bytes are read back here so they can be compared byte for
            // byte with the uploaded image.
            ComposeMmsSendTest.attachPicture(activity);
            InputStream in = app.getContentResolver().openInputStream(activity.workingMessage.getAttachmentUri());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
            in.close();
            activity.recipientsEditor.setText("5550199, ");
            activity.messageEditor.setText("look");
            activity.findViewById(R.id.send_button_sms).performClick();
            // Sending drops the attachment and leaves no MMS row with msg_box 3.
            assertFalse(activity.workingMessage.hasAttachment());
            Cursor drafts = app.getContentResolver().query(Uri.parse("content://mms"), null, "msg_box = 3", null, null);
            assertEquals(0, drafts.getCount());
            drafts.close();

            // The send starts the upload service with an extra_uuid that names every uploaded
            // file; onHandleIntent is then called directly on the test thread, so the upload runs
            // before the polling loop.
            Intent upload = shadowOf(app).getNextStartedService();
            String uuid = upload.getStringExtra("extra_uuid");
            ReflectionHelpers.callInstanceMethod(Robolectric.buildService(SnapMessageService.class, upload).create().get(),
                    "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, upload));
            String link = server.address() + "/snap_message/kksms_" + uuid + ".html";
            ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
            // Polls for up to 500 rounds, each advancing the looper 200 ms and sleeping 20 ms, and
            // stops once the SMS carrying the link has gone out.
            for (int i = 0; i < 500 && radio.getLastSentMultipartTextMessageParams() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
            }
            String sent = String.join("", radio.getLastSentMultipartTextMessageParams().getParts());
            // The text sent is the share_new_message string, a newline, then the page link; it is
            // joined from its parts because it goes out as a multipart send.
            assertEquals(app.getString(R.string.share_new_message) + "\n" + link, sent);
            assertEquals("5550199", radio.getLastSentMultipartTextMessageParams().getDestinationAddress());
            // The server keeps the picture as kksms_image_<uuid>.png and the page as
            // kksms_<uuid>.html, and the page embeds the picture by its full URL.
            assertArrayEquals(bytes.toByteArray(), server.files.get("kksms_image_" + uuid + ".png"));
            String page = new String(server.files.get("kksms_" + uuid + ".html"), "UTF-8");
            assertTrue(page.contains("look"));
            assertTrue(page, page.contains("<img src=\"" + server.address() + "/snap_message/kksms_image_" + uuid + ".png\">"));
        } finally {
            shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams(); // the radio outlives the test
            // Removes the fake isms service so later tests in the same process do not get it.
            ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices").remove("isms");
            server.stop();
        }
    }
}
