/*
 * Main private box settings screen. Four preferences share the one onPreferenceClick handler,
 * which opens the screens for changing the lock, notification options, hiding the icon and
 * switching the lock type. It shares the toolbar wrapper, close-dialogs receiver, result code 1002
 * and resultPending lock check with the notification settings screen. On each resume it labels the
 * lock-type preference with the current lock kind.
 */
package com.dorverix.privatebox;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorverix.R;
import com.dorverix.security.AppLockManager;
import com.dorverix.security.LockPatternActivity;
import com.dorverix.security.LockType;
import com.dorverix.security.pin.KeyguardPinActivity;
import com.dorverix.util.MessageUtils;

public class PrivateBoxPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    private final String contactPrefKey = "pref_private_box_contact";
    private final String changePwdPrefKey = "pref_private_box_change_pwd";
    private final String contactsPrefKey = "contacts_key";

    private Preference changePwdPref;
    private Preference contactsPref;
    private Preference hideIconPref;
    private Preference changePwdTypePref;
    /**
     * When true at resume, the lock screen is shown. It is cleared by the back key, by a result
     * for request 1002 and at the end of every onResume.
     */
    protected boolean resultPending = false;
    public Toolbar toolbar;

    /**
     * Registered in onCreate and unregistered in onDestroy; unregistering without the registration
     * would throw.
     */
    private BroadcastReceiver closeDialogReceiver = new CloseDialogsReceiver(this);

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        addPreferencesFromResource(R.xml.private_box_preferences);

        // All four must exist in the XML, since their click listeners are set without null checks.
        changePwdPref = findPreference(changePwdPrefKey);
        contactsPref = findPreference(contactsPrefKey);
        hideIconPref = findPreference("pref_private_box_hide_icon");
        changePwdTypePref = findPreference("pref_private_box_change_pwd_type");

        contactsPref.setOnPreferenceClickListener(this);
        hideIconPref.setOnPreferenceClickListener(this);
        changePwdPref.setOnPreferenceClickListener(this);
        changePwdTypePref.setOnPreferenceClickListener(this);

        registerReceiver(closeDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ActivityStack.getInstance().push(this);
        getListView().setDivider(null);
    }

    @Override
    public void setContentView(int resId) {
        // PreferenceActivity's onCreate calls this with its list layout, which is placed inside
        // the toolbar container's content_frame.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflating against a throwaway LinearLayout with attachToRoot false gives the root its
        // layout params without attaching it.
        ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.am_toolbar_container, new LinearLayout(this), false);

        toolbar = (Toolbar) container.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new PreferenceBackClickListener(this));
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_color));

        ViewGroup contentContainer = ((ViewGroup) container.findViewById(R.id.content_frame));
        layoutInflater.inflate(resId, contentContainer, true);

        // The window gets the container, so the toolbar sits above the preference list.
        getWindow().setContentView(container);

        toolbar.setTitle(getTitle());
        Drawable icon = getResources().getDrawable(R.drawable.ic_back_arrow_v21);
        toolbar.setNavigationIcon(icon);
        ViewCompat.setElevation(toolbar, 10.0f);
    }

    @Override
    public void finish() {
        // The toolbar arrow and the back key both end here, so the caller receives result code
        // 1002.
        setResult(1002);
        super.finish();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onPreferenceClick(Preference preference) {
        // Identity comparison works because each field holds the Preference object found in
        // onCreate.
        if (preference == changePwdPref) {
            // Lock type 0 creates a new pattern; any other value goes to PIN creation.
            if (AppLockManager.getLockType(this) == 0) {
                LockPatternActivity.startCreate(this, LockType.PRIVATE_BOX);
            } else {
                KeyguardPinActivity.startCreate(this, LockType.PRIVATE_BOX);
            }
        } else if (preference == contactsPref) {
            // Both child screens are started with request 1002, so their return clears
            // resultPending. The notification screen also finishes with result 1002.
            startActivityForResult(new Intent(PrivateBoxPreferenceActivity.this, PrivateBoxNotificationContactActivity.class),
                    1002);
        } else if (preference == hideIconPref) {
            startActivityForResult(new Intent(PrivateBoxPreferenceActivity.this, PrivateBoxHideIconActivity.class),
                    1002);
        } else if (preference == changePwdTypePref) {
            AppLockManager.setupLock(this, true, LockType.PRIVATE_BOX);
        }
        // Returns false for every preference, so the click is never reported as consumed.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageUtils.applyThemeBackground(this, toolbar);
        com.b.a.b_2.a("PrivateBoxPreferenceActivity");
        com.b.a.b_2.b(this);

        // The flag is cleared whether or not the lock screen was shown, so one pending flag leads
        // to at most one lock screen.
        if (resultPending) {
            AppLockManager.showLockScreen(this, LockType.PRIVATE_BOX);
        }
        resultPending = false;

        // 0 maps to the pattern label and 1 to the PIN label, as AppLockManager stores them; any
        // other value leaves the summary null, which clears it.
        int lockType = AppLockManager.getLockType(this);
        String summary = null;
        if (lockType == 0) {
            summary = getString(R.string.setting_pattern);
        } else if (lockType == 1) {
            summary = getString(R.string.lock_pin);
        }

        changePwdTypePref.setSummary(summary);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.b.a.b_2.b("PrivateBoxPreferenceActivity");
        com.b.a.b_2.a(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1002 is handled; any other result goes only to the superclass call.
        switch (requestCode) {
        case 1002:
            resultPending = false;
            break;
        }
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
}
