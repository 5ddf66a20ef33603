/*
 * Notification settings screen whose contacts and default-notification entries open
 * ConfigContactsActivity and SmsNotifyDefaultAcivity.
 */
package com.dorverix.smspopup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;

public class SmsNotifyAcivity extends BasePreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_sms_notify);

		// Attaching an intent makes the framework start that activity when the preference is
		// clicked, so no click listener is needed.
		findPreference(getString(R.string.pref_contacts_key)).setIntent(
				new Intent(this, ConfigContactsActivity.class));
		findPreference("pref_notif_default_key").setIntent(
				new Intent(this, SmsNotifyDefaultAcivity.class));
	}

	public void onClickBack(View view) {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b_2.a("SmsNotifyAcivity");
		com.b.a.b_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b_2.b("SmsNotifyAcivity");
		com.b.a.b_2.a(this);
	}

}
