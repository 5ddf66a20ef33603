package com.dorverix.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dorverix.R;
import com.dorverix.privatebox.PrivateBoxActivity;
import com.dorverix.security.pin.KeyguardPinActivity;

/**
 * The locks' settings in the default preferences: for each lock (private box, whole app) a pattern
 * and a PIN and which of them is asked for (0 pattern, 1 PIN); for the app lock whether it is on
 * and when it locks again. Starts the screens that set or ask for a lock.
 */
public final class AppLockManager {
    /** AppLockActivity's switch. */
    public static final String PREF_APP_LOCK = "pref_key_app_lock";
    /** AppLockActivity's choice of when to lock again: "every_time" or "screen_lock". */
    public static final String PREF_APP_LOCK_MODE = "pref_key_app_lock_mode";

    private AppLockManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The key prefix that LockPatternActivity writes the patterns under. */
    private static String prefix(LockType type) {
        return type == LockType.APP_LOCK ? "key_app_lock" : "key_private_box";
    }

    public static String getPattern(Context context, LockType type) {
        return prefs(context).getString(prefix(type) + "_pattern_pwd", "");
    }

    public static String getPin(Context context, LockType type) {
        return prefs(context).getString(prefix(type) + "_pin_pwd", "");
    }

    /** Stores a new PIN and makes the PIN the lock's kind. */
    public static void setPin(Context context, LockType type, String pin) {
        prefs(context).edit().putString(prefix(type) + "_pin_pwd", pin)
                .putInt(prefix(type) + "_pwd_type", 1).commit();
    }

    private static int getPasswordType(Context context, LockType type) {
        return prefs(context).getInt(prefix(type) + "_pwd_type", 0);
    }

    /** The private box's kind of lock: 0 pattern, 1 PIN. */
    public static int getLockType(Context context) {
        return getPasswordType(context, LockType.PRIVATE_BOX);
    }

    public static void setPrivateBoxPasswordType(Context context, int type) {
        prefs(context).edit().putInt(prefix(LockType.PRIVATE_BOX) + "_pwd_type", type).commit();
    }

    public static void setAppLockPasswordType(Context context, int type) {
        prefs(context).edit().putInt(prefix(LockType.APP_LOCK) + "_pwd_type", type).commit();
    }

    /** The app lock is on and has a pattern or PIN of its kind to ask for. */
    public static boolean isLockEnabled(Context context) {
        String secret = getPasswordType(context, LockType.APP_LOCK) == 1
                ? getPin(context, LockType.APP_LOCK) : getPattern(context, LockType.APP_LOCK);
        return prefs(context).getBoolean(PREF_APP_LOCK, false) && !TextUtils.isEmpty(secret);
    }

    public static String getLockMode(Context context) {
        return prefs(context).getString(PREF_APP_LOCK_MODE, "every_time");
    }

    /** Asks for the lock's pattern or PIN; Back there gives up (see onKeyDown of the screens). */
    public static void showLockScreen(Context context, LockType type) {
        if (getPasswordType(context, type) == 1) {
            KeyguardPinActivity.startForResult(context, type);
        } else {
            LockPatternActivity.startForResult(context, 0, type);
        }
    }

    /** Lets the user choose a pattern or a PIN for the lock and opens the screen that sets it. */
    public static void setupLock(final Activity activity, boolean change, final LockType type) {
        new AlertDialog.Builder(activity)
                .setTitle(change ? R.string.lock_change_type : R.string.lock_choose_type)
                .setItems(new CharSequence[] {activity.getString(R.string.lock_pattern), activity.getString(R.string.lock_pin)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    LockPatternActivity.startCreate(activity, type);
                                } else {
                                    KeyguardPinActivity.startCreate(activity, type);
                                }
                            }
                        })
                .show();
    }

    /**
     * A right pattern or PIN was given: the app lock lets the user in until it re-arms; the private
     * box opens when the screen was started to open it. The lock screen closes.
     */
    public static void onUnlocked(Activity activity, LockType type, boolean openBox) {
        if (type == LockType.APP_LOCK) {
            com.dorverix.util.AppLockManager.setEnabled(false);
        } else if (type == LockType.PRIVATE_BOX && openBox) {
            PrivateBoxActivity.launch(activity.getApplicationContext());
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
