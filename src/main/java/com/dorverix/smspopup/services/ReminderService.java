package com.dorverix.smspopup.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorverix.R;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.util.ManageNotification;
import com.dorverix.smspopup.util.NotificationSettings;

/**
 * Repeats the new-message notification while it is still showing: every interval minutes, as
 * many times as set, for the sender's own reminder settings or the default ones.
 */
public class ReminderService extends IntentService {
    private static final String ACTION_REMIND = "com.dorverix.smspopup.ACTION_REMIND";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_INTERVAL = "interval";
    private static final String EXTRA_LEFT = "left";
    /** The last message reminded of, for startReminder. */
    private static ContactItem lastMessage;
    private static int lastInterval;
    private static int lastCount;

    public ReminderService() {
        super("ReminderService");
    }

    /** Reminders with the default settings (off unless turned on). */
    public static void scheduleReminder(Context context, ContactItem message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(context.getString(R.string.pref_reminders_enabled_key), false)) {
            schedule(context, message,
                    Integer.parseInt(prefs.getString(context.getString(R.string.pref_reminder_interval_key), "5")),
                    Integer.parseInt(prefs.getString(context.getString(R.string.pref_reminder_count_key), "3")));
        }
    }

    /** Reminders with the sender's interval and count (ContactItem.setReminderInterval/Count). */
    public static void scheduleContactReminder(Context context, ContactItem message) {
        schedule(context, message, message.getReminderInterval(), message.getReminderCount());
    }

    /** Starts the reminders of the last message again (the pop-up was minimised). */
    public static void startReminder(Context context) {
        if (lastMessage != null) {
            schedule(context, lastMessage, lastInterval, lastCount);
        }
    }

    private static void schedule(Context context, ContactItem message, int interval, int count) {
        lastMessage = message;
        lastInterval = interval;
        lastCount = count;
        if (count <= 0 || interval <= 0) {
            return;
        }
        Intent intent = new Intent(ACTION_REMIND, null, context, ReminderService.class)
                .putExtra(EXTRA_MESSAGE, message.toBundle())
                .putExtra(EXTRA_INTERVAL, interval)
                .putExtra(EXTRA_LEFT, count);
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + interval * 60000L, pending);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_REMIND.equals(intent.getAction())) {
            return;
        }
        ContactItem message = new ContactItem(this, intent.getBundleExtra(EXTRA_MESSAGE));
        // Once the notification is opened or cleared, there is nothing to remind of.
        if (!ManageNotification.isShowing(this, ManageNotification.notificationId(message.isPrivateBox() ? 1 : 0))) {
            return;
        }
        ManageNotification.show(this, message, 1, new NotificationSettings(this,
                message.getTimestamp(), message.getSimSlot(), message.getAddress()));
        schedule(this, message, intent.getIntExtra(EXTRA_INTERVAL, 0), intent.getIntExtra(EXTRA_LEFT, 0) - 1);
    }
}
