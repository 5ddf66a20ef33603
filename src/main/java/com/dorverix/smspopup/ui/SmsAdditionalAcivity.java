/*
 * Preference screen for extra SMS options, loaded from an XML resource. onCreate removes the call
 * preference on non-CDMA phones and attaches one shared click listener to the two option
 * checkboxes. That listener is created with the instance, so it already exists when onCreate uses
 * it. onResume and onPause make mirrored calls in swapped order.
 */
package com.dorverix.smspopup.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;
import com.dorverix.smspopup.preferences.QuickReplyCheckBoxPreference;

public class SmsAdditionalAcivity extends BasePreferenceActivity {

    private final String tag = SmsAdditionalAcivity.class.getSimpleName();

    private QuickReplyCheckBoxPreference quickReplyPref;
    private CheckBoxPreference optionOnePref, optionTwoPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_sms_additional);

        quickReplyPref = (QuickReplyCheckBoxPreference) findPreference(
                getString(R.string.pref_quickreply_enabled_key));

        CheckBoxPreference phonePref = (CheckBoxPreference) findPreference(
                getString(R.string.pref_call_enabled_key));
        if (phonePref != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The call preference stays only on a CDMA phone; on any other phone type it is
            // removed from its category.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                PreferenceCategory category = (PreferenceCategory)
                        findPreference(getString(R.string.pref_category_key));
                category.removePreference(phonePref);
            }
        }
        optionOnePref = (CheckBoxPreference) findPreference(
                getString(R.string.pref_opt_type_one_key));
        // Both option checkboxes share one listener, which receives the clicked preference.
        optionOnePref.setOnPreferenceClickListener(clickListener);
        optionTwoPref = (CheckBoxPreference) findPreference(
                getString(R.string.pref_opt_type_two_key));
        optionTwoPref.setOnPreferenceClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.b.a.b_2.a("SmsAdditionalAcivity");
        com.b.a.b_2.b(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.b.a.b_2.b("SmsAdditionalAcivity");
        com.b.a.b_2.a(this);
    }


    /**
     * Field initializers run during construction, before onCreate, so this listener is ready when
     * the option preferences are wired.
     */
    private Preference.OnPreferenceClickListener clickListener = new SmsAdditionalClickListener(this);

    public void onClickBack(View view) {
        this.finish();
    }

}
