/*
 * Settings screen for private box notifications, built from a preferences XML. onCreate wires one
 * shared change listener to the notification, sound, vibrate and LED preferences, and one click
 * listener to the two fake notification text entries. It also fills in the ringtone summary and
 * registers a close-system-dialogs receiver that onDestroy unregisters. setContentView wraps the
 * content under a toolbar. resultPending decides whether onResume shows the private box lock
 * screen.
 */
package com.dorverix.privatebox;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorverix.R;
import com.dorverix.security.AppLockManager;
import com.dorverix.security.LockType;
import com.dorverix.smspopup.preferences.CustomLEDColorListPreference;
import com.dorverix.smspopup.preferences.CustomLEDPatternListPreference;
import com.dorverix.smspopup.preferences.CustomVibrateListPreference;
import com.dorverix.util.MessageUtils;

public class PrivateBoxNotificationContactActivity extends PreferenceActivity {
    private RingtonePreference ringtonePreference;

    /**
     * When true at resume, the lock screen is shown. It is cleared by the back key, by a result
     * for request 1002 and at the end of every onResume.
     */
    protected boolean resultPending = false;
    public Toolbar toolbar;

    /**
     * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired.
     */
    private BroadcastReceiver closeDialogReceiver = new CloseDialogsReceiver(this);

    /**
     * Shared by the settings preferences here; it refreshes the ringtone summary when the sound
     * changes and accepts all values.
     */
    private Preference.OnPreferenceChangeListener preferenceChangeListener = new NotificationPrefChangeListener(this);

    /**
     * Opens the edit dialog for both fake notification text preferences.
     */
    private Preference.OnPreferenceClickListener preferenceClickListener = new NotificationPrefClickListener(this);

    @Override
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each findPreference result below is cast and used without a null check, so the XML must
        // define every key with the matching preference type.
        addPreferencesFromResource(R.xml.pb_preferences);

        // Notification Pref
        CheckBoxPreference notifEnabledPref = (CheckBoxPreference) findPreference("pb_pref_notif_enabled_key");
        notifEnabledPref.setOnPreferenceChangeListener(preferenceChangeListener);

        // Ringtone Preference
        ringtonePreference = (RingtonePreference) findPreference("pb_pref_notif_sound_key");
        ringtonePreference.setOnPreferenceChangeListener(preferenceChangeListener);
        // The system default notification sound is used when the key is missing, so the summary
        // names it. A stored empty string still shows the silent label.
        String defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String ringtoneUri = preferences.getString("pb_pref_notif_sound_key", defaultUri);
        updateRingtoneSummary(getApplicationContext(), ringtonePreference, ringtoneUri);

        // Vibrate Preference
        CheckBoxPreference vibratePref = (CheckBoxPreference) findPreference("pb_pref_vibrate_key");
        vibratePref.setOnPreferenceChangeListener(preferenceChangeListener);
        CustomVibrateListPreference vibratePattern = (CustomVibrateListPreference) findPreference("pb_pref_vibrate_pattern_key");
        vibratePattern.setOnPreferenceChangeListener(preferenceChangeListener);
        vibratePattern.setContactId(-10L);

        // LED Preference
        CheckBoxPreference ledEnabledPref = (CheckBoxPreference) findPreference("pb_pref_flashled_key");
        ledEnabledPref.setOnPreferenceChangeListener(preferenceChangeListener);
        CustomLEDColorListPreference ledColorPref = (CustomLEDColorListPreference) findPreference("pb_pref_flashled_color_key");
        ledColorPref.setOnPreferenceChangeListener(preferenceChangeListener);
        CustomLEDPatternListPreference ledPatternPref = (CustomLEDPatternListPreference) findPreference("pb_pref_flashled_pattern_key");
        ledPatternPref.setOnPreferenceChangeListener(preferenceChangeListener);
        ledPatternPref.setContactId(-10L);

        // Fake notification Pref
        findPreference("pb_pref_fake_notification_title_key").setOnPreferenceClickListener(
                preferenceClickListener);
        findPreference("pb_pref_fake_notification_content_key").setOnPreferenceClickListener(
                preferenceClickListener);

        // unregisterReceiver in onDestroy throws if this registration did not happen, so the two
        // must stay together.
        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ActivityStack.getInstance().push(this);
        // Removes the divider lines between preference rows.
        getListView().setDivider(null);
    }

    @Override
    public void setContentView(int resId) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflating against a throwaway LinearLayout with attachToRoot false gives the root its
        // layout params without attaching it.
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.am_toolbar_container, new LinearLayout(this), false);

        toolbar = (Toolbar) container.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_color));

        ViewGroup contentContainer = ((ViewGroup) container.findViewById(R.id.content_frame));
        // The layout PreferenceActivity sets in onCreate lands inside content_frame instead of
        // filling the window.
        layoutInflater.inflate(resId, contentContainer, true);

        // The window gets the container, so the toolbar sits above the inflated content.
        getWindow().setContentView(container);

        // toolbar stays null until this method runs, which is why onDestroy checks it.
        toolbar.setTitle(getTitle());
        Drawable icon = getResources().getDrawable(R.drawable.ic_back_arrow_v21);
        toolbar.setNavigationIcon(icon);
        // ViewCompat applies the elevation only where the platform supports it.
        ViewCompat.setElevation(toolbar, 10.0f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request 1002 clears resultPending, so the following onResume won't show the
        // lock screen; a result for 1001 closes this screen too.
        switch (requestCode) {
        case 1002:
            resultPending = false;
            break;
        case 1001:
            finish();
            break;
        }
    }

    @Override
    public void finish() {
        // The toolbar arrow, home, onClickBack and the back key all end here, so the caller
        // receives result code 1002.
        setResult(1002);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears resultPending so that leaving doesn't raise the lock screen; the key is
        // still passed on to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            resultPending = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (toolbar != null) {
            toolbar.setBackgroundDrawable(null);
        }
        unregisterReceiver(closeDialogReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.b.a.b_2.a("PrivateBoxNotificationContactActivity");
        com.b.a.b_2.b(this);

        // Reapplied on each resume, after setContentView has created the toolbar.
        MessageUtils.applyThemeBackground(this, toolbar);

        // The flag is cleared whether or not the lock screen was shown, so one pending flag leads
        // to at most one lock screen.
        if (resultPending) {
            AppLockManager.showLockScreen(this, LockType.PRIVATE_BOX);
        }
        resultPending = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        com.b.a.b_2.b("PrivateBoxNotificationContactActivity");
        com.b.a.b_2.a(this);
    }

    /**
     * Updates the summary text for the "Ringtone" preference
     *
     * @param context     the context for resolving the ringtone
     * @param preference  the ringtone preference to update
     * @param uriString   the ringtone information in string format
     */
    public static void updateRingtoneSummary(Context context,
                                             Preference preference, String uriString) {
        Ringtone ringtone;
        // A null or empty string means silent. Otherwise the ringtone is looked up, and a lookup
        // that returns null also falls back to the silent label. A found ringtone gives the label,
        // its title in parentheses and a trailing space: label L and title T give "L (T) ".
        Uri ringtoneUri = TextUtils.isEmpty(uriString) ? null : Uri
                .parse(uriString);
        if (ringtoneUri == null) {
            ringtone = null;
        } else {
            ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        }

        String ringtoneName;
        if (ringtone != null) {
            ringtoneName = context.getString(R.string.private_mode_ringtone)
                    + " (" + ringtone.getTitle(context) + ") ";
        } else {
            ringtoneName = context.getResources()
                    .getString(R.string.pref_silent);
        }

        preference.setSummary(ringtoneName);
    }

    /**
     * Same as the toolbar arrow: finishes with result 1002.
     */
    public void onClickBack(View view) {
        this.finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        // Returns false even after handling home, so the item is reported as not consumed.
        return false;
    }
}
