/*
 * Shows the blocker settings screen from an XML resource and opens the keyword or blacklist editor
 * when its entry is tapped. Every other key, including the notify option, gets only the default
 * handling from the base class.
 */
package com.dorverix.blocker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.dorverix.R;
import com.dorverix.base.BasePreferenceActivity;

public class BlockerPreferenceActivity extends BasePreferenceActivity implements Preference.OnPreferenceClickListener {

	protected static final String TAG = BlockerPreferenceActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.blocker_preferences);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		com.b.a.b_2.a("BlockerPreferenceActivity");
		com.b.a.b_2.b(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		com.b.a.b_2.b("BlockerPreferenceActivity");
		com.b.a.b_2.a(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		switch (preference.getKey()) {
		// This key launches nothing, and the tap still reaches the base class below.
		case "blocker_notify_when_blocked_message":
			break;
			
		case "blocker_keywords":
			BlockerKeywordsActivity.launch(this);
			break;
			
		case "blocker_blacklist":
			BlockerBlacklistActivity.launch(this);
			break;
		}
	
		// Runs for every key after any launch, so the framework's usual click handling still
		// applies.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false leaves the click for the default handling.
		return false;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
	}
	
	/**
	 * Starts this screen with an explicit intent that carries no extras.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, BlockerPreferenceActivity.class));
	}
}
