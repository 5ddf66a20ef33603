/*
 * Runs the list's multiple-selection action mode. Creating the mode hides the activity's controls
 * and starts an empty set of thread ids. Each check change updates that set, the count view and
 * the pin/unpin title. An action applies to every selected id and then ends the mode. Destroying
 * the mode drops the set and restores the controls. selectedIds exists only between
 * onCreateActionMode and onDestroyActionMode, so the other callbacks assume a mode is active.
 */
package com.dorverix.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.util.MessageUtils;

import java.util.HashSet;
import java.util.Iterator;

final class MultiSelectModeListener implements AbsListView.MultiChoiceModeListener {
	/**
	 * Thread ids stored as Long values.
	 */
	private HashSet selectedIds;
	private TextView countView;
	private View customView;
	/**
	 * True when at least one selected thread is not pinned; this decides whether the pin action
	 * pins or unpins.
	 */
	private boolean anyUnlocked;

	final ConversationListFragment fragment;

	private MultiSelectModeListener(ConversationListFragment fragment2) {
		fragment = fragment2;
		anyUnlocked = false;
	}

	MultiSelectModeListener(ConversationListFragment cab0, byte b0) {
		this(cab0);
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		fragment.activityListener.setVisibility(View.GONE);
        MenuInflater inflater = fragment.getActivity().getMenuInflater();
        selectedIds = new HashSet();

        try {
        	inflater.inflate(R.menu.conversation_multi_select, menu);
        } catch(Exception e) {
        	// If the menu cannot be inflated, the mode still starts, without the custom count
        	// view.
        	return true;
        }
		
        // The custom view is inflated once and reused across modes; only its title is reset each
        // time.
        if (customView == null) {
            customView = LayoutInflater.from(fragment.getActivity()).
                          inflate(R.layout.multi_select_action_view, null);
            countView = (TextView)customView.findViewById(R.id.selected_count);
            countView.setTextColor(Color.BLACK);
            TextView sendBtn = (TextView)customView.findViewById(R.id.setting_title);
            sendBtn.setTextColor(Color.BLACK);
        }
        mode.setCustomView(customView);
        ((TextView)customView.findViewById(R.id.setting_title)).setText(R.string.conversations_selected);

		return true;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Fallback that builds a count view when onCreateActionMode did not.
        if (customView == null) {
            ViewGroup group = (ViewGroup) LayoutInflater.from(fragment.getActivity()).
                          inflate(R.layout.multi_select_action_view, null);
            group.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mode.setCustomView(group);
            countView = (TextView)group.findViewById(R.id.selected_count);
        }
		return true;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Iterator iter;
		switch (item.getItemId()) {
		case R.id.blocker_item_delete:
			if (selectedIds.size() > 0) {
				ConversationListFragment.deleteThreads(selectedIds, fragment.queryHandler);
			}
			break;

		case R.id.select_private_box:
			fragment.deleteIndex = 0;
			// isQueryPending is set before the selected threads are moved.
			fragment.isQueryPending = true;
			if (selectedIds.size() > 0) {
				fragment.deleteSelected(selectedIds);
			}
			break;

		case R.id.select_block:
			if (selectedIds.size() > 0) {
				iter = selectedIds.iterator();
				while (iter.hasNext()) {
				    long id = ((Long) iter.next()).longValue();
				    MessageUtils.blockThread(fragment.getActivity(), id, false, 0);
				}
			}
			// The toast is shown whether or not any id was selected.
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.selected_senders_blocked), Toast.LENGTH_LONG).show();
			break;
			
		case R.id.select_pin:
			if (selectedIds.size() > 0) {
                iter = selectedIds.iterator();
				while (iter.hasNext()) {
				    long id = ((Long) iter.next()).longValue();
				    Iterator it = ConversationListFragment.conversations.iterator();
					while (it.hasNext()) {
				        ConversationItem item1= (ConversationItem) it.next();
				        if (item1.getThreadId() == id) {
				        	// All selected rows take one state. With A pinned and B not,
				        	// anyUnlocked is true, so both are marked and only B's address is
				        	// appended. If all are pinned, all are unmarked and their addresses
				        	// removed.
				        	item1.setMarked(anyUnlocked);
				        	String address1 = item1.getAddress();
				        	boolean onTop = MessageUtils.containsWithSeparator(fragment.addresses, address1);
				            if (anyUnlocked && !onTop) {
				            	fragment.addresses += address1 + MessageUtils.separator;
				            } else if (!anyUnlocked && onTop) {
				            	fragment.addresses = MessageUtils.removeWithSeparator(fragment.addresses, address1);
				            }
				            // The pin string is saved after each matching row, and the list is
				            // requeried once per selected id.
				            MessageUtils.setPinOnTopValue(fragment.getActivity(), fragment.addresses);
				        }
				    }
				    if (!TextUtils.isEmpty(fragment.addresses)) {
				    	fragment.hasAddresses = true;
				    }
				    fragment.queryConversations();
				}
			}
			break;
		}

		// Every action, known or not, ends the mode.
		mode.finish();
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		selectedIds = null;
		if (fragment.activityListener != null) {
			fragment.activityListener.setVisibility(View.VISIBLE);
		}
		// Clears the flag set by the select-conversations menu action; the adapter redraw removes
		// the check marks.
		ConversationListFragment.hasPendingRefresh = false;
	    fragment.conversationAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		ConversationItem conversation;
		// In stranger mode the position indexes the stranger list; an empty list ends the mode.
		if (!fragment.isStrangerMode) {
			if (ConversationListFragment.conversations.size() == 0) {
				mode.finish();
				return;
			}
			conversation = (ConversationItem)ConversationListFragment.conversations.get(position);
		} else {
			if (ConversationListFragment.strangerConversations.size() == 0) {
				mode.finish();
				return;
			}
			conversation = (ConversationItem)ConversationListFragment.strangerConversations.get(position);
		}
		
		long threadId = conversation.getThreadId();
		// A -2 row ends the mode with a toast when it is the first check; otherwise it is ignored,
		// so it never enters selectedIds.
		if (selectedIds.size() == 0 && threadId == -2) {
			mode.finish();
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.unknown_senders_not_selectable), Toast.LENGTH_LONG).show();
			return;
		} else if (threadId == -2) {
			return;
		}
		
		// The Conversation's checked flag follows the list check, and the set is keyed by that
		// Conversation's thread id.
		Conversation con = Conversation.get(fragment.getActivity(), threadId, false);
        con.setChecked(checked);
        long selectedId = con.getThreadId();
		if (checked) {
			selectedIds.add(selectedId);
		} else {
			selectedIds.remove(selectedId);
		}
		
		// The pin action pins when at least one selected conversation is not pinned yet
		Iterator iter = selectedIds.iterator();
		anyUnlocked = false;
		Iterator it;
		while (iter.hasNext()) {
			long id1 = ((Long) iter.next()).longValue();
			// Only the main conversations list is searched, so ids missing from it never set
			// anyUnlocked.
			it = ConversationListFragment.conversations.iterator();

			while (it.hasNext()) {
			    ConversationItem item1= (ConversationItem) it.next();
			    if (item1.getThreadId() == id1) {
			    	if (item1.isMarked()) {
			    		continue;
			    	} else {
				    	anyUnlocked = true;
				    }
			    }
			}
		}
		
		MenuItem item =  mode.getMenu().findItem(R.id.select_pin);
		if (item != null) {
			if (anyUnlocked) {
			    item.setTitle(R.string.menu_pin_to_top);
			} else {
				item.setTitle(R.string.menu_unpin);
			}
		}
		
		// Unchecking the last row ends the mode.
		if (selectedIds.size() == 0) {
			mode.finish();
			return;
	    }

	    countView.setText(Integer.toString(selectedIds.size()));
	    fragment.conversationAdapter.notifyDataSetChanged();
	}
}
