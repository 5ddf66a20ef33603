/*
 * Binds five rows of sms_mms_preferences: the signature, the three MMS APN fields and the send
 * delay. A tap on a text row opens an EditText dialog prefilled from the row's key, with input
 * rules that depend on the ApnField. Tapping the delay row opens a single-choice list, and its
 * last item leads to showCustomLimitDialog for free entry. updateSummaries shows the stored values
 * under the rows.
 */
package com.dorverix.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.widget.EditText;

import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;
import com.dorverix.util.AppearancePrefs;

/**
 * SMS and MMS settings: signature, delayed sending, MMS APN (MMSC, proxy, port) and the retrieval
 * and auto-delete switches. The text rows open an input dialog whose OK stores the value through
 * ApnSettingSaveListener.
 */
public class SmsMmsPreferenceActivity extends BasePreferenceActivity {
    /**
     * Not private, so other classes of the package can reach these rows.
     */
    Preference signaturePref;
    Preference mmscApnPref;
    Preference mmsProxyApnPref;
    Preference mmsPortApnPref;
    private Preference delaySendPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sms_mms_preferences);
        signaturePref = findPreference("key_pref_signature");
        mmscApnPref = findPreference("pref_key_mmsc_mms_apn_setting");
        mmsProxyApnPref = findPreference("pref_key_proxy_mms_apn_setting");
        mmsPortApnPref = findPreference("pref_key_port_mms_apn_setting");
        delaySendPref = findPreference("pref_delay_send");
        // Runs after every row above has been found, since it sets a summary on each of them.
        updateSummaries();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Each text row maps to its ApnField, and the save listener later stores the value by that
        // field.
        if (preference == signaturePref) {
            showInputDialog(preference, ApnField.SIGNATURE);
        } else if (preference == mmscApnPref) {
            showInputDialog(preference, ApnField.MMSC);
        } else if (preference == mmsProxyApnPref) {
            showInputDialog(preference, ApnField.MMS_PROXY);
        } else if (preference == mmsPortApnPref) {
            showInputDialog(preference, ApnField.MMS_PORT);
        } else if (preference == delaySendPref) {
            // The delay is read in seconds, as the summary format in updateSummaries shows.
            int delay = AppearancePrefs.getDelaySend(this);
            // The checked item is the delay capped at 5. For example, a stored 3 checks item 3,
            // and a stored 12 checks item 5, the last one.
            new AlertDialog.Builder(this).setTitle(R.string.pref_title_delay_send)
                    .setSingleChoiceItems(R.array.delay_send_entries, Math.min(delay, 5), new ChoiceDialogClickListener(this))
                    .setNegativeButton(R.string.cancel, new DismissOnClickListener(this)).show();
        } else {
            // Rows not matched above take the default handling; the matched ones fall through to
            // return true, which marks the tap handled.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return true;
    }

    private void showInputDialog(Preference preference, ApnField field) {
        final EditText input = new AppCompatEditText(this);
        // Prefilled from the row's own key, and empty when nothing is stored yet.
        input.setText(PreferenceManager.getDefaultSharedPreferences(this).getString(preference.getKey(), ""));
        if (field == ApnField.SIGNATURE) {
            // Only the signature gets a MultiLineLimitWatcher; MMSC and proxy stay plain text.
            input.addTextChangedListener(new MultiLineLimitWatcher(this, input));
        } else if (field == ApnField.MMS_PORT) {
            // The port takes a number keypad only.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The OK listener gets the EditText itself, so it reads the text at the moment of the
        // click.
        new AlertDialog.Builder(this).setTitle(preference.getTitle()).setView(input)
                .setPositiveButton(R.string.ok, new ApnSettingSaveListener(this, input, field))
                .setNegativeButton(R.string.cancel, new DismissOnClickListener(this)).show();
    }

    /** Free entry of the delay, opened by the last item of the delay list. */
    static void showCustomLimitDialog(SmsMmsPreferenceActivity activity) {
        // Unlike the text rows, this field starts empty, not with the stored delay.
        AppCompatEditText input = new AppCompatEditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity).setTitle(R.string.delay_send_custom_title).setView(input)
                .setPositiveButton(R.string.ok, new ValidatedIntClickListener(activity, input, activity))
                .setNegativeButton(R.string.cancel, new DismissOnClickListener(activity)).show();
    }

    /**
     * Reads the same keys the rows were looked up by. A value that is not stored gives an empty
     * string and so a blank summary.
     */
    void updateSummaries() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        signaturePref.setSummary(prefs.getString("key_pref_signature", ""));
        mmscApnPref.setSummary(prefs.getString("pref_key_mmsc_mms_apn_setting", ""));
        mmsProxyApnPref.setSummary(prefs.getString("pref_key_proxy_mms_apn_setting", ""));
        mmsPortApnPref.setSummary(prefs.getString("pref_key_port_mms_apn_setting", ""));
        int delay = AppearancePrefs.getDelaySend(this);
        // A delay of 0 shows the off text; any other value fills delay_send_seconds, so a delay of
        // 10 shows that string with 10.
        delaySendPref.setSummary(delay == 0 ? getString(R.string.delay_send_off)
                : getString(R.string.delay_send_seconds, delay));
    }
}
