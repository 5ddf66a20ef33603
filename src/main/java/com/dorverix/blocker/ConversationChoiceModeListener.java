/*
 * Drives multi-select mode on the blocker conversation list. It shows a custom bar with the
 * checked count, and as rows are toggled it fills the activity's selectedEntries with thread id to
 * blacklist entry pairs, which the add button later saves. selectedIds exists only while the mode
 * is active.
 */
package com.dorverix.blocker;

import android.database.Cursor;
import android.graphics.Color;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.Conversation;
import com.dorverix.util.ConversationAdapter;
import com.dorverix.widget.ConversationCursorAdapter;

import java.util.HashSet;

final class ConversationChoiceModeListener implements AbsListView.MultiChoiceModeListener {

	final BlockerConversationsList list;
	private TextView countView;
	private View customView;
	private HashSet selectedIds;
    
    private ConversationChoiceModeListener(BlockerConversationsList blockerConversationsList) {
		list = blockerConversationsList;
	}

    // package-visible entry point for the private constructor
    ConversationChoiceModeListener(BlockerConversationsList blockerConversationsList, byte tag) {
    	this(blockerConversationsList);
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
    	// A fresh set for each action mode, so ids from an earlier selection do not carry over.
    	selectedIds = new HashSet();
    	
        // The custom bar is inflated once and reused by later modes, and its text colours are set
        // only then.
        if(customView == null) {
            customView = LayoutInflater.from(list).inflate(R.layout.blocker_message_list_select_mode_actions, null);
            
            countView = (TextView) customView.findViewById(R.id.selected_conversation_count_view);
            countView.setTextColor(Color.BLACK);
            ((TextView)customView.findViewById(R.id.selected_conversation)).setTextColor(Color.BLACK);
        }
        actionMode.setCustomView(customView);
        
        ((TextView)customView.findViewById(R.id.selected_conversation)).setText(R.string.selected_messages);        
        
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
    	return true;
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode actionMode, final MenuItem item) {
    	switch(item.getItemId()) {
    	default:
            break;
    	}
    	
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
    	// Once this is null, onItemCheckedStateChanged must not run until a new mode starts.
    	selectedIds = null;
    	
        // The reset depends on the adapter's runtime type, and any other adapter is left as it is.
        if(list.adapter instanceof ConversationCursorAdapter) {
            ((ConversationCursorAdapter)list.adapter).markAllUnread();
        }
        else if(list.adapter instanceof ConversationAdapter) {
            ((ConversationAdapter)list.adapter).markAllItemsRead();
        }
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean flag) {
    	ListView listView = BlockerConversationsList.listView;
    	
    	// The count comes from the list view and is set before the row is examined, so it updates
    	// even when the early returns below fire.
    	int checkedItemCount = listView.getCheckedItemCount();
    	
    	countView.setText(Integer.toString(checkedItemCount));
    	
        Cursor cursor = (Cursor)listView.getItemAtPosition(i);
        Conversation conversation;
        
        if (cursor != null) {
        	if (cursor.getCount() == 0) {
        		return;
        	}
        	
        	conversation = Conversation.from(list, cursor);
        	
        	if (conversation == null) {        	
        		return;
        	}
        	
        	conversation.setChecked(flag);
        		
        	long id = conversation.getThreadId();
            
	        if(flag){
	            selectedIds.add(id);        	
	        }
	        else {
	            selectedIds.remove(id);
	        }
			
	        list.adapter.notifyDataSetChanged();
			
        	// Membership in the map is flipped based on its current contents, not on flag.
        	// Example: checking thread 5 adds it, and unchecking finds 5 and removes it.
        	if (list.selectedEntries.get(id) != null)
        	{
        		//removing from the list of chosen
        		conversation.setChecked(false);
        		        			
                list.selectedEntries.remove(id);
            } 
        	else
        	{
        		//adding to the list of chosen
        		conversation.setChecked(true);
                
        		// Only the first recipient becomes the entry, so a group conversation adds just
        		// one number.
        		BlacklistEntry blockedphone = new BlacklistEntry();
	        	com.dorverix.data.Contact contact = 
	        			(com.dorverix.data.Contact)conversation.getRecipients().get(0);
                
	        	blockedphone.name = contact.getName();
	        	blockedphone.phone = contact.getNumber();
        		
                list.selectedEntries.put(id, blockedphone);
        	}
        }
    }
}
