/*
 * Opens the compose screen when the new-message button is clicked, then logs the click event.
 */
package com.dorverix.ui;

import android.view.View;

import com.analytics.event.Analytics;

final class NewSmsClickListener implements View.OnClickListener {
	final ConversationListFragment fragment;

	NewSmsClickListener(ConversationListFragment cab0) {
		fragment = cab0;
	}

	@Override
	public final void onClick(View v) {
		fragment.openCompose();
		Analytics.logEvent(fragment.getActivity(), "click_new_sms");
	}
}
