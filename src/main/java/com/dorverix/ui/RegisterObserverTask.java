package com.dorverix.ui;

import com.dorverix.data.Conversation;

final class RegisterObserverTask implements Runnable{
	final ConversationListFragment fragment;

	RegisterObserverTask(ConversationListFragment conversationlistfragment) {
	fragment = conversationlistfragment;
	}

	@Override
	public void run(){
	// Skipped when the fragment has no activity. The true argument also watches URIs below
	// the threads URI.
	if(fragment.getActivity() != null && fragment.getActivity().getContentResolver() != null)
		fragment.getActivity().getContentResolver().registerContentObserver(Conversation.CONTENT_URI, true, fragment.contentObserver);
	}
}
