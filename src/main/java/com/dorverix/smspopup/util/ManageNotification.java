package com.dorverix.smspopup.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.dorverix.R;
import com.dorverix.smspopup.preferences.CustomPatternListPreference;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.ui.QuickReplyActivity;

import java.util.Arrays;

/**
 * The message notifications of the pop-up side. Each store has one new-message notification:
 * id 1 the phone's, id 2 the private box's (notificationId).
 */
public final class ManageNotification {
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "messages";

    private ManageNotification() {
    }

    /**
     * Shows the new-message notification of a received message with the sender's settings
     * (ringtone, vibration, light; a caption and text of its own in place of name and message).
     *
     * @param count the number of new messages it stands for
     */
    public static void show(Context context, ContactItem message, int count, NotificationSettings settings) {
        show(context, message, count, settings, true);
    }

    /** As show; alert false brings the notification up to date without sound or vibration. */
    public static void show(Context context, ContactItem message, int count, NotificationSettings settings,
            boolean alert) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        String title = settings.getStringSetting(0, null, "fake_title");
        String text = settings.getStringSetting(0, null, "fake_content");
        int defaults = 0;
        if (alert && settings.getBooleanSetting(R.string.pref_vibrate_key, true, "contact_vibrate")) {
            long[] pattern = CustomPatternListPreference.parsePattern(settings.getStringSetting(
                    R.string.pref_vibrate_pattern_key, null, "contact_vibrate_pattern"));
            if (pattern != null) {
                builder.setVibrate(pattern);
            } else {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        if (settings.getBooleanSetting(R.string.pref_flashled_key, true, "contact_led")) {
            String color = settings.getStringSetting(R.string.pref_flashled_color_key, null, "contact_led_color");
            long[] blink = CustomPatternListPreference.parsePattern(settings.getStringSetting(
                    R.string.pref_flashled_pattern_key, null, "contact_led_pattern"));
            if (color != null) {
                // On and off times in ms; one second each unless a pattern was chosen.
                builder.setLights(Color.parseColor(color), blink != null && blink.length == 2 ? (int) blink[0] : 1000,
                        blink != null && blink.length == 2 ? (int) blink[1] : 1000);
            } else {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
        }
        String ringtone = settings.getStringSetting(R.string.pref_default_ringtone_key,
                Settings.System.DEFAULT_NOTIFICATION_URI.toString(), "contact_ringtone");
        builder.setSmallIcon(R.drawable.ic_message_dark)
                .setContentTitle(TextUtils.isEmpty(title) ? message.getContactName() : title)
                .setContentText(TextUtils.isEmpty(text) ? message.getBody() : text)
                .setWhen(message.getTimestamp())
                .setNumber(count)
                .setDefaults(defaults)
                .setSound(!alert || TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, message.getOpenIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Quick reply (its setting in the additional options) from a notification that names the
        // sender; one with a caption of its own keeps the sender hidden.
        if (TextUtils.isEmpty(title) && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_quickreply_enabled_key), true)) {
            builder.addAction(R.drawable.ic_message_dark, context.getString(R.string.quickreply_draft),
                    PendingIntent.getActivity(context, 0, new Intent(context, QuickReplyActivity.class)
                            .putExtras(message.toBundle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        Notification notification = builder.getNotification();
        if (Build.VERSION.SDK_INT >= 26) {
            notification = builder.setChannelId(channelFor(context, manager, notification)).build();
        }
        manager.notify(notificationId(message.isPrivateBox() ? 1 : 0), notification);
    }

    /** The new-message notification of a store (0 phone, 1 private box). */
    public static int notificationId(int store) {
        return NOTIFICATION_ID + (store == 1 ? 1 : 0);
    }

    /** Whether the notification of this id is on show (always true before Android 6, which can't tell). */
    public static boolean isShowing(Context context, int id) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (StatusBarNotification n : ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getActiveNotifications()) {
            if (n.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * From Android 8 the channel's sound, vibration and light count, not the notification's, and
     * they are fixed once the channel exists: one channel for each combination.
     */
    private static String channelFor(Context context, NotificationManager manager, Notification n) {
        String id = CHANNEL_ID + "_" + Integer.toHexString((n.sound + "|" + n.defaults + "|"
                + Arrays.toString(n.vibrate) + "|" + n.ledARGB + "|" + n.ledOnMS + "|" + n.ledOffMS).hashCode());
        NotificationChannel channel = new NotificationChannel(id,
                context.getString(R.string.pref_notify_title), NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(n.sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        // A null pattern turns vibration off: the pattern goes first, then whether it vibrates.
        channel.setVibrationPattern(n.vibrate);
        channel.enableVibration((n.defaults & Notification.DEFAULT_VIBRATE) != 0 || n.vibrate != null);
        channel.enableLights((n.defaults & Notification.DEFAULT_LIGHTS) != 0 || n.ledARGB != 0);
        channel.setLightColor(n.ledARGB);
        manager.createNotificationChannel(channel);
        return id;
    }

    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void clearAll(Context context) {
        cancel(context, NOTIFICATION_ID);
    }

    /** Cancels the phone's new-message notification once no unread SMS is left in its inbox. */
    public static void updateNotificationState(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] { "_id" }, "read = 0", null, null);
        int unread = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) {
            cursor.close();
        }
        if (unread == 0) {
            clearAll(context);
        }
    }
}
