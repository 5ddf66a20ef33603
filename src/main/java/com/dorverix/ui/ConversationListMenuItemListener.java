/*
 * Carries out one context-menu choice for the conversation and row position it was built with,
 * switching on the item id set by ConversationLongClickListener. Some choices change fragment
 * state directly: the selection indices, the pinned address string and the shared list view.
 * Others start screens or background work. It always returns false, and does nothing when the
 * conversation is null.
 */
package com.dorverix.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ListView;

import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.Conversation;
import com.dorverix.data.IndividualData;
import com.dorverix.util.ClearDataTask;
import com.dorverix.util.MessageUtils;

import java.util.Iterator;

final class ConversationListMenuItemListener implements MenuItem.OnMenuItemClickListener {
	private Conversation conversation;
	private int position;

	final ConversationListFragment fragment;

	public ConversationListMenuItemListener(ConversationListFragment cab,
			Conversation conversation2, int position2) {
		fragment = cab;
		conversation = conversation2;
		position = position2;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		if (conversation != null) {
			Conversation conversation1 = conversation;
			IndividualData indiData = null;
			long threadId = conversation1.getThreadId();
			switch (item.getItemId()) {
			case 1:
				ConversationListFragment.deleteThread(threadId,
						fragment.queryHandler);
				break;

			case 4:
				// Both indices are reset before the move, and the fragment is passed in as the
				// callback for the result.
				fragment.deleteIndex = 0;
				fragment.selectedIndex = 0;
				MessageUtils.moveThreadToPrivateBox(fragment.getActivity(),
						threadId, 0, fragment);
				break;

			case 2:
			case 0:
			case 3:
				indiData = new IndividualData();
				// At least one recipient is needed; only the first is used, so for a group thread
				// the settings screen opens for its first member.
				if (null == conversation || null == conversation.getRecipients()
						|| conversation.getRecipients().size() == 0) {
					return false;
				}

				BlacklistEntry entry = (BlacklistEntry) conversation.getRecipients().get(0);
				if (entry == null) {
					return false;
				}

				String displayName = entry.getName();
				String address = entry.getNumber();
				indiData.setDisplayName(displayName);
				indiData.setNumber(address);
				indiData.setThreadId(conversation.getThreadId());
				int type = entry.getType();
				boolean locked = entry.isLocked();
				indiData.setLocked(locked);
				indiData.setType(type);
				indiData.setFlags(0);
				Intent intent = new Intent();
				// The settings screen reads everything from this one "data" extra.
				intent.putExtra("data", indiData);
				intent.setClass(fragment.getActivity(),
						IndividualSettingActivity.class);
				fragment.startActivity(intent);
				break;

			case 9:
				ClearDataTask.showConfirmDialog(fragment.getActivity());
				break;

			case 6:
				// -1 means no row to pre-check. The list view is a static field, looked up from
				// rootView only when it is still null.
				if (position != -1) {
					if ( ConversationListFragment.listView == null && fragment.rootView != null) {
						ConversationListFragment.listView  = (ConversationListListView) fragment.rootView.findViewById(android.R.id.list);
					}
					
					if (ConversationListFragment.listView != null) {
						ConversationListFragment.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
						ConversationListFragment.listView.setDivider(null);
						// One listener is created on first use and reused for every later
						// selection mode.
						if (fragment.multiChoiceListener == null) {
							fragment.multiChoiceListener = new MultiSelectModeListener(fragment, (byte) 0);
						}
						ConversationListFragment.listView.setMultiChoiceModeListener(fragment.multiChoiceListener);
						ConversationListFragment.listView.startActionMode(fragment.multiChoiceListener);
						ConversationListFragment.listView.setItemChecked(position, true);
						// Stays set while selection mode runs;
						// MultiSelectModeListener.onDestroyActionMode clears it.
						ConversationListFragment.hasPendingRefresh = true;
					}
				}
				break;

			case 10: {
					// Pin key: the digits of each recipient address, joined by '_'
					String address1 = "";
					boolean onTop = false;
					// Recipients with empty numbers are skipped. Numbers "+1 555-0100" and "(555)
					// 0199" give the key "15550100_5550199".
					Iterator iter = conversation1.getRecipients().iterator();
					while ( iter.hasNext()) {
					    BlacklistEntry entry1= (BlacklistEntry) iter.next();
					    String address2 = entry1.getNumber();
					    if (!TextUtils.isEmpty(address2)) {
					    	if (TextUtils.isEmpty(address1)) {
					    		address1 = address2.replaceAll("\\D+", "");	
					    	} else {
					    		address1 += "_" + address2.replaceAll("\\D+", "");
					    	}
					    }
					}
					// Toggles the pin: a key already in fragment.addresses is removed, otherwise
					// it is appended with the separator.
					onTop = MessageUtils.containsWithSeparator(fragment.addresses, address1);
			        if (onTop) {
			            fragment.addresses = MessageUtils.removeWithSeparator(fragment.addresses, address1);
			        } else {
			        	fragment.addresses += address1 + MessageUtils.separator;
			        }
					
					Iterator ite1 = ConversationListFragment.conversations.iterator();
					while (ite1.hasNext()) {
						ConversationItem item2 = (ConversationItem) ite1.next();
						String resumeStr = item2.getAddress();
						// Every row whose stored address equals the key gets the new pin state, so
						// rows sharing a key change together.
						if (resumeStr != null && resumeStr.equals(address1)) {
							item2.setMarked(!onTop);
						}
					}
				    MessageUtils.setPinOnTopValue(fragment.getActivity(), fragment.addresses);
				    // hasAddresses is only ever set to true here, never cleared, even when the
				    // last pin is removed.
				    if (!TextUtils.isEmpty(fragment.addresses)) {
				    	fragment.hasAddresses = true;
				    }
				    // Requery so the list reorders with the new pin state.
				    fragment.queryConversations();
				}
				break;
			}
		}
		return false;
	}
}
