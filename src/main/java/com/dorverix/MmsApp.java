package com.dorverix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorverix.data.Conversation;
import com.dorverix.scheduled.ScheduleUtils;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.ui.avatar.AvatarView;
import com.dorverix.smspopup.ui.avatar.PopupController;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.theme.ThemeManager;
import com.dorverix.util.MessageThreads;

/**
 * The application object: the global context that the rest of the app reaches through
 * getInstance(), and the process-wide flags.
 */
public class MmsApp extends Application {
    /**
     * Below Android 13 a receiver registered at run time can't be unexported; this signature
     * permission keeps the app's own broadcasts to senders signed like the app.
     */
    public static final String APP_BROADCAST_PERMISSION = "com.dorverix.permission.APP_BROADCAST";
    private static MmsApp instance;
    private static volatile boolean active;

    /** Set while emoji plugin packages are installed and loaded. */
    public static boolean emojiPluginsLoaded;
    /** Set while messages are moved between the stores; sDataChanged once such a move changed data. */
    public static boolean sOperationInProgress;
    public static boolean sDataChanged;
    /** A GIF file handed to the app, waiting for the compose screen. */
    public static Uri pendingUri;
    public static boolean flagEnabled;

    private TelephonyManager telephonyManager;
    /** The pop-up of incoming messages; set by whoever builds the floating bubble. */
    private static PopupController avatar;

    public static MmsApp getInstance() {
        return instance;
    }

    /** True when stored data changed and the conversation list must query again. */
    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean changed) {
        active = changed;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ThemeManager.init(this);
        // The phone's store (0) is loaded at start; PrivateBoxManager.initialize does the same for
        // the private box (1) when it opens.
        MessageThreads.load(0);
        Conversation.preload(this, 0);
        // Alarms don't outlive a reboot or a force stop: the scheduled messages get theirs again.
        ScheduleUtils.rescheduleAll(this);
    }

    /**
     * The pop-up of incoming messages: the floating bubble (AvatarView) when the app may draw over
     * other apps; else a message opens the pop-up screen (SmsPopupActivity) directly.
     */
    public static PopupController getAvatar() {
        if (avatar == null && (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(instance))) {
            AvatarView.shared = new AvatarView(instance);
            avatar = AvatarView.shared;
        }
        if (avatar == null) {
            return new PopupController() {
                @Override
                public void showNotification(String contactId) {
                    ContactItem item = AvatarImageLoader.loadUnreadFrom(instance, contactId);
                    if (item != null) {
                        showIntent(new Intent().putExtras(item.toBundle()));
                    }
                }

                @Override
                public void showIntent(Intent intent) {
                    Intent popup = new Intent(intent).setClassName(instance,
                            "com.dorverix.smspopup.ui.SmsPopupActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    if (popup.resolveActivity(instance.getPackageManager()) != null) {
                        instance.startActivity(popup);
                    }
                }

                // Without a bubble there is nothing to follow the pop-up screen's state.
                @Override
                public void onClose() {
                }

                @Override
                public void onMinimize() {
                }

                @Override
                public void onOpen(int item, int page) {
                }

                @Override
                public void setShown(boolean shown) {
                }
            };
        }
        return avatar;
    }

    public TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    /** The network's country, else the SIM's, else the locale's; upper case, as number formatting wants it. */
    public String getCountryIso() {
        String iso = getTelephonyManager().getNetworkCountryIso();
        if (iso == null || iso.length() == 0) {
            iso = getTelephonyManager().getSimCountryIso();
        }
        if (iso == null || iso.length() == 0) {
            iso = java.util.Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(java.util.Locale.US);
    }
}
