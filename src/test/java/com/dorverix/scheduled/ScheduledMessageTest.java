/*
 * Covers messages scheduled for later: a stored SMS whose body carries a marker with the send time
 * and a tag, the alarm that ScheduleUtils sets for it, and how that alarm is restored on app
 * start, rewritten or reset from the date picker, cancelled by the thread, and finally fired to
 * send the text. Each test uses a fresh application, so setUp clears the AlarmManager that
 * ScheduleUtils caches and computes a send time two days ahead. The helpers store the message with
 * that marker, read back its body and date, require exactly one alarm, and drive
 * TimeDatePickerActivity to a result.
 */
package com.dorverix.scheduled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.dorverix.R;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.sim.util.TelephonyUtils;
import com.dorverix.timedatepicker.TimeDatePickerActivity;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScheduledMessageTest {
    /**
     * Scheduled messages are stored in the sent folder.
     */
    private static final Uri SENT = Uri.parse("content://sms/sent");
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * The send time set in setUp, reused in the stored body, the date column and the expected
     * alarm.
     */
    private long time;
    /**
     * The picker last opened by pick, which press reads the result of.
     */
    private TimeDatePickerActivity picker;

    @Before
    public void setUp() throws Exception {
        PhoneProviders.install();
        // ScheduleUtils keeps the AlarmManager of the first call; each test has a new application.
        Field cached = ScheduleUtils.class.getDeclaredField("alarmManager");
        cached.setAccessible(true);
        cached.set(null, null);
        // Two days ahead keeps the time in the future; seconds and milliseconds are zeroed so it
        // falls on a whole minute.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        time = calendar.getTimeInMillis();
    }

    /** Stores a text in sent with the schedule marker, as the compose screen writes it. */
    private String store() {
        return store(new ContentValues());
    }

    private String store(ContentValues values) {
        values.put("address", "5550100");
        // Text "hello" followed by the marker holding the send time and the tag tag1.
        values.put("body", "hello#scs#" + time + "_%@tag1#sce#");
        values.put("date", time);
        // Stored in box 0; the id is the last segment of the new row's URI.
        return SmsMmsDbManager.insert2(app, SENT, values, 0).getLastPathSegment();
    }

    /** The message's body and date, whatever box it is in. */
    private String row(String id) {
        Cursor cursor = SmsMmsDbManager.query2(app, Uri.parse("content://sms/" + id),
                new String[] {"body", "date"}, null, null, null, 0);
        assertTrue(cursor.moveToFirst());
        // "body date" in one string, so one assert checks both.
        String row = cursor.getString(0) + " " + cursor.getLong(1);
        cursor.close();
        return row;
    }

    /**
     * Fails unless exactly one alarm is set.
     */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        return shadowOf(alarms).getScheduledAlarms().get(0);
    }

    private AlertDialog pick(Intent extras) {
        picker = Robolectric.buildActivity(TimeDatePickerActivity.class,
                extras.setClass(app, TimeDatePickerActivity.class)).setup().get();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted before the result is read.
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void aStoredScheduleGetsItsAlarmAndGetsItAgainWhenTheAppStarts() {
        String id = store();
        // Tag tag1 as in the body; the last two arguments are 0 and -1 in every call here.
        ScheduleUtils.scheduleSms(app, time, id, "tag1", 0, -1);
        assertEquals(time, onlyAlarm().triggerAtTime);

        // Cancelling with the alarm's own PendingIntent leaves none set.
        alarms.cancel(onlyAlarm().operation); // as a reboot does
        // Starting the app again finds the stored schedule and sets its alarm anew for the same
        // time and message id.
        app.onCreate();
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(time, alarm.triggerAtTime);
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRA_SCHEDULED_ID"));
    }

    @Test
    public void aScheduleOnTheSecondSimKeepsThatSimWhenTheAppStarts() {
        // A fresh process, with dual SIM on: the platform's adapter keeps the SIM in sim_id.
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "initialized", false);
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "detector", null);
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "fallbackDetector", null);
        TelephonyUtils.appContext = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_dual_sim", true).commit();
        ContentValues values = new ContentValues();
        // The message is stored as sent from the second SIM, index 1.
        values.put("sim_id", 1);
        String id = store(values);

        app.onCreate();
        Intent alarm = shadowOf(onlyAlarm().operation).getSavedIntent();
        assertEquals(id, alarm.getStringExtra("EXTRA_SCHEDULED_ID"));
        // The restored alarm carries the same SIM index.
        assertEquals(1, alarm.getIntExtra("sim_id", -1));
    }

    @Test
    public void anotherTimeRewritesBodyDateAndAlarmAndResetReturnsTheTag() {
        String id = store();
        // Message id as a long, current time, the reset flag and the full body with its marker.
        Intent extras = new Intent().putExtra("extra_scheduled_msg_id", Long.parseLong(id))
                .putExtra("extra_scheduled_time", time).putExtra("extra_scheduled_reset", true)
                .putExtra("extra_scheduled_full_body", "hello#scs#" + time + "_%@tag1#sce#");
        AlertDialog dialog = pick(extras);
        // Moves the year up by one.
        dialog.findViewById(R.id.year_picker).findViewById(R.id.np_increment).performClick();
        Intent result = press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(result.getBooleanExtra("extra_is_set_scheduled", false));
        assertEquals("tag1", result.getStringExtra("extra_uuid"));

        // The expected time is one calendar year later, computed the same way so month lengths and
        // leap days agree.
        Calendar later = Calendar.getInstance();
        later.setTimeInMillis(time);
        later.add(Calendar.YEAR, 1);
        long newTime = later.getTimeInMillis();
        // Both the marker in the body and the date column now hold the new time.
        assertEquals("hello#scs#" + newTime + "_%@tag1#sce# " + newTime, row(id));
        assertEquals(newTime, onlyAlarm().triggerAtTime);

        // Reset hands the message and its tag back to the thread, which takes the schedule off.
        result = press(pick(extras), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(result.getBooleanExtra("extra_is_set_scheduled", true));
        assertEquals(id, result.getStringExtra("extra_scheduled_msg_id"));
        assertEquals("tag1", result.getStringExtra("extra_uuid"));
    }

    @Test
    public void aResetDeliveredToTheThreadCancelsTheAlarmAndTheSchedule() {
        String id = store();
        ScheduleUtils.scheduleSms(app, time, id, "tag1", 0, -1);
        // The thread of the stored message's address, opened in a compose screen.
        long thread = com.dorverix.data.Conversation.getOrCreateThreadId(app, new java.util.LinkedHashSet<String>(java.util.Arrays.asList("5550100")), 0);
        com.dorverix.ui.ComposeMessageActivity compose = Robolectric.buildActivity(com.dorverix.ui.ComposeMessageActivity.class,
                com.dorverix.ui.ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
        Intent request = new Intent(app, TimeDatePickerActivity.class);
        // Starts the picker with request code 110, so the result below is delivered for that
        // request.
        TimeDatePickerActivity.launchForResult(compose, request, 110);
        shadowOf(compose).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("extra_scheduled_msg_id", id)
                .putExtra("extra_is_set_scheduled", false).putExtra("extra_uuid", "tag1"));

        // A result with the schedule off cancels the alarm and strips the marker, leaving "hello"
        // and the original date.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("hello " + time, row(id));
    }

    @Test
    public void aTimeInThePastIsRefused() {
        AlertDialog dialog = pick(new Intent());
        // Moving the year down puts the time in the past.
        dialog.findViewById(R.id.year_picker).findViewById(R.id.np_decrement).performClick();
        // The picker still ends with RESULT_OK, but the result has no schedule flag.
        Intent result = press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(result.hasExtra("extra_is_set_scheduled"));

        assertEquals(app.getString(R.string.invalid_scheduled_time), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void whenItsAlarmFiresTheMessageIsSentWithoutTheMarker() throws Exception {
        String id = store();
        ScheduleUtils.scheduleSms(app, time, id, "tag1", 0, -1);
        // The phone's SMS service, which SmsManager asks before it splits a text (asBinder must
        // answer, or TelephonyManager drops the service).
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        // The shadow keeps the last sent text, so it is cleared first.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams(); // an earlier test's text
        shadowOf(alarms).fireAlarm(onlyAlarm());
        // Sending happens in the background; polls up to 100 times at 20 ms, about 2 s, until a
        // text is sent.
        for (int i = 0; i < 100 && shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The registry is static, so removing the service keeps it from reaching later tests.
        ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices").remove("isms");

        // The first part sent is the text without the marker.
        assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().get(0));
        // The stored row loses its marker and keeps its date.
        assertEquals("hello " + time, row(id));
    }
}
