/*
 * Opens a ContextMenuDialog on long press of a conversation row. The row is taken from the
 * stranger list or the normal list, depending on isStrangerMode. The menu item ids added here are
 * the cases ConversationListMenuItemListener switches on, and one listener instance handles every
 * item. It returns true only when the dialog is shown. Rows with thread id -2 or -1, null
 * conversations, and positions outside the list get no menu.
 */
package com.dorverix.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dorverix.R;
import com.dorverix.contextmenu.ContextMenuDialog;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.BlacklistEntryList;
import com.dorverix.data.Conversation;
import com.dorverix.util.MessageUtils;

final class ConversationLongClickListener implements AdapterView.OnItemLongClickListener {
	final ConversationListFragment fragment;

	ConversationLongClickListener(ConversationListFragment cab0) {
		fragment = cab0;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		int threadId;
		Conversation conversation;
		if (!fragment.isStrangerMode) {
			if (ConversationListFragment.conversations.size() > 0
					&& ConversationListFragment.conversations.size() > position) {
				ConversationItem conversationItem = (ConversationItem) ConversationListFragment.conversations
						.get(position);

				// A null row in the normal list falls through to the null-conversation check
				// below; in the stranger list it returns at once.
				if (conversationItem == null) {
					threadId = 0;
					conversation = null;
				} else if (conversationItem.getThreadId() == -2) {
					return false;
				} else {
					threadId = conversationItem.getThreadId();
					conversation = Conversation.get(fragment.getActivity(), threadId, false);
				}
			} else {
				threadId = 0;
				conversation = null;
			}
		} else if (ConversationListFragment.strangerConversations.size() > 0
				&& ConversationListFragment.strangerConversations.size() > position) {
			ConversationItem conversationItem = (ConversationItem) ConversationListFragment.strangerConversations
					.get(position);
			if (conversationItem == null) {
				return false;
			}

			threadId = conversationItem.getThreadId();
			conversation = Conversation.get(fragment.getActivity(), threadId, false);
		} else {
			threadId = 0;
			conversation = null;
		}

		if (conversation == null || threadId == -1) {
			return false;
		}

		// The dialog is stored on the fragment and replaced on every long press.
		fragment.dataHelper = new ContextMenuDialog(fragment.getActivity(), view, position, id);
		BlacklistEntryList entries = conversation.getRecipients();
		fragment.dataHelper.setHeaderText(entries.formatNames(","));
		ConversationListMenuItemListener converListener = new ConversationListMenuItemListener(
				fragment, conversation, position);
		// Contact items appear only for a single recipient; a locked entry gets id 2, otherwise id
		// 3, and the menu listener handles both the same way.
		if (entries.size() == 1) {
			fragment.dataHelper.add(0, 0, 0, R.string.menu_contact_settings).setOnMenuItemClickListener(converListener).setIcon(R.drawable.ic_menu_contact_settings);
			if (entries.get(0).isLocked()) {
				fragment.dataHelper.add(0, 2, 0, R.string.menu_view_contact).setOnMenuItemClickListener(converListener).setIcon(R.drawable.ic_menu_view_contact);
			} else {
				fragment.dataHelper.add(0, 3, 0, R.string.menu_add_to_contacts).setOnMenuItemClickListener(converListener).setIcon(R.drawable.ic_menu_add_contact);
			}
		}

		// Delete, move, select and pin are offered only when choice mode is enabled.
		if (fragment.choiceModeEnabled) {
			fragment.dataHelper.add(0, 1, 0, R.string.menu_delete_conversation).setOnMenuItemClickListener(converListener).setIcon(R.drawable.ic_menu_delete);
			fragment.dataHelper.add(0, 4, 0, R.string.menu_move_to_private_box).setOnMenuItemClickListener(converListener).setIcon(R.drawable.ic_menu_private_box);
			fragment.dataHelper.add(0, 6, 0, R.string.menu_select_conversations).setOnMenuItemClickListener(converListener).setIcon(R.drawable.ic_menu_select);

			// Pin key: the digits of each recipient address, joined by '_'
			String address = "";
			boolean onTop = false;
			for (BlacklistEntry blacklistEntry : entries) {
				String singleAddress = blacklistEntry.getNumber();
				if (!TextUtils.isEmpty(singleAddress)) {
					
					if (TextUtils.isEmpty(address)) {
						address = singleAddress.replaceAll("\\D+", "");
					} else {
						address += "_" + singleAddress.replaceAll("\\D+", "");
					}
					// onTop is recomputed after each number is appended, so the value that decides
					// the item is the test on the full key. "1555" then "_777" ends by testing
					// "1555_777".
					onTop = MessageUtils.containsWithSeparator(fragment.addresses, address);
				}
			}
		    if (onTop) {
		        fragment.dataHelper.add(0, 10, 0, R.string.menu_unpin).setOnMenuItemClickListener(converListener).setIcon(R.drawable.ic_menu_unpin);
		    } else {
		    	fragment.dataHelper.add(0, 10, 0, R.string.menu_pin_to_top).setOnMenuItemClickListener(converListener).setIcon(R.drawable.ic_menu_pin);
		    }
		}

		fragment.dataHelper.setCanceledOnTouchOutside(true);
		fragment.dataHelper.setCancelable(true);
		// Dismissing the menu clears fragment.isBusy.
		fragment.dataHelper.setOnDismissListener(new MenuDismissListener(this));
		fragment.dataHelper.show();
		
		return true;
	}

}
