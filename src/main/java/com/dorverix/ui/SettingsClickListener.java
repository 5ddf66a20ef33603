package com.dorverix.ui;

import android.app.Activity;
import android.view.View;

import com.dorverix.util.MessageUtils;

/**
 * Asks to make this the default SMS app, from the fragment's activity.
 */
final class SettingsClickListener implements android.view.View.OnClickListener{

	final ConversationListFragment fragment;
	SettingsClickListener(ConversationListFragment conversationlistfragment) {
		super();
		fragment = conversationlistfragment;
		}

	public final void onClick(View view){
		Activity activity = fragment.getActivity();
		MessageUtils.requestDefaultSmsApp(activity);
	}
}
