/*
 * Change listener that reruns the fragment's conversation query each time onChanged fires.
 */
package com.dorverix.ui;

import com.dorverix.widget.ChangeListener;

final class ContactsLoadedListener implements ChangeListener{

	@Override
	public void onChanged(){
	  fragment.queryConversations();
	}
	final ConversationListFragment fragment;

	ContactsLoadedListener(ConversationListFragment conversationlistfragment) {
	super();
	fragment = conversationlistfragment;
	}
}
