/*
 * Click handler that opens MessagingPreferenceActivity from the fragment's activity.
 */
package com.dorverix.ui;

import android.content.Intent;
import android.view.View;

import com.dorverix.ui.settings.MessagingPreferenceActivity;

final class PreferenceClickListener implements android.view.View.OnClickListener{

	final ConversationListFragment fragment;
	PreferenceClickListener(ConversationListFragment conversationlistfragment) {
		super();
		fragment = conversationlistfragment;
		}

	public final void onClick(View view){
		Intent intent = new Intent(fragment.getActivity(), MessagingPreferenceActivity.class);
		// startActivityIfNeeded skips the launch when the calling activity itself would handle the
		// intent; request code -1 means no result is expected.
		fragment.getActivity().startActivityIfNeeded(intent, -1);
	}
}
