/*
 * Default notification settings screen. It registers a change listener on the ringtone preference
 * and fills that preference's summary from the stored ringtone URI.
 */
package com.dorverix.smspopup.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.View;

import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;
import com.dorverix.privatebox.PrivateBoxNotificationContactActivity;

public class SmsNotifyDefaultAcivity extends BasePreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_sms_notify_default);

		RingtonePreference ringtonePref =
				(RingtonePreference) findPreference(getString(R.string.pref_default_ringtone_key));
		ringtonePref.setOnPreferenceChangeListener(changeListener);
		// When no ringtone is stored, the system notification sound URI is used instead, so the
		// summary still has a URI to describe.
		String ringtoneUri = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString(getString(R.string.pref_default_ringtone_key),
						"content://settings/system/notification_sound");
		PrivateBoxNotificationContactActivity.updateRingtoneSummary(
				getApplicationContext(), ringtonePref, ringtoneUri);
	}


	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b_2.a("SmsNotifyDefaultAcivity");
		com.b.a.b_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b_2.b("SmsNotifyDefaultAcivity");
		com.b.a.b_2.a(this);
	}

	/**
	 * Created during construction, before onCreate registers it on the ringtone preference.
	 */
	private Preference.OnPreferenceChangeListener changeListener =
			new SmsNotifyDefaultChangeListener(this);

	public void onClickBack(View view) {
		this.finish();
	}

}
