/*
 * Saves the text typed into a dialog's EditText when one of the dialog's buttons is pressed. The
 * ApnField given at construction picks one of four default SharedPreferences keys, and the same
 * text is then shown as that preference's summary on the owning SmsMmsPreferenceActivity.
 */
package com.dorverix.ui.settings;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

final class ApnSettingSaveListener implements DialogInterface.OnClickListener {

    private final EditText editText;
    private final ApnField type;

    ApnSettingSaveListener(SmsMmsPreferenceActivity activity, EditText input, ApnField fieldType) {
        this.activity = activity;
        this.editText = input;
        this.type = fieldType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int action) {
        // The action argument is ignored, so any button wired to this listener saves, and the
        // field is read at click time rather than when the dialog was built.
        String value = editText.getText().toString();
        switch (type) {
            case SIGNATURE:
                // commit() writes synchronously, so the value is stored before the summary below
                // changes; its boolean result is not checked.
                PreferenceManager.getDefaultSharedPreferences(
                        activity.getApplicationContext())
                        .edit()
                        .putString("key_pref_signature", value)
                        .commit();
                activity.signaturePref.setSummary(value);
                break;
            case MMSC:
                PreferenceManager.getDefaultSharedPreferences(
                        activity.getApplicationContext())
                        .edit()
                        .putString("pref_key_mmsc_mms_apn_setting", value)
                        .commit();
                activity.mmscApnPref.setSummary(value);
                break;
            case MMS_PROXY:
                PreferenceManager.getDefaultSharedPreferences(
                        activity.getApplicationContext())
                        .edit()
                        .putString("pref_key_proxy_mms_apn_setting", value)
                        .commit();
                activity.mmsProxyApnPref.setSummary(value);
                break;
            case MMS_PORT:
                PreferenceManager.getDefaultSharedPreferences(
                        activity.getApplicationContext())
                        .edit()
                        .putString("pref_key_port_mms_apn_setting", value)
                        .commit();
                activity.mmsPortApnPref.setSummary(value);
                break;
        }
    }

    /**
     * Read for its application context and for the four preference fields whose summaries mirror
     * the saved values.
     */
    final SmsMmsPreferenceActivity activity;
}
