package com.dorverix.blocker;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * On the add button, saves the entries chosen from the conversations to the blacklist database and
 * skips any phone number already in the activity's blacklist. Any other click, including cancel,
 * only finishes the screen.
 */
final class ConfirmSelectionListener implements View.OnClickListener {

	final BlockerConversationsList activity;
	
	ConfirmSelectionListener(BlockerConversationsList blockerconversationslist) {
		activity = blockerconversationslist;
	}

	@Override
	public final void onClick(View view) {
		if (view != activity.cancelButton && view == activity.addButton) {
			ArrayList list = new ArrayList();
		
			for (int i = 0; i < activity.selectedEntries.size(); i++) {
				BlacklistEntry entry = (BlacklistEntry)activity.selectedEntries.valueAt(i);
				
				list.add(entry);
				
				// skip numbers that are already blacklisted
				for (BlacklistEntry entry1 : (ArrayList<BlacklistEntry>)activity.blacklist) {
					if (entry1.phone.equals(entry.phone)) {
						// Undoes the add just above, so a number that is already blacklisted is
						// not inserted again.
						list.remove(entry);
						
						break;
					}
				}
			}
			
			Iterator iterator1 = list.iterator();
			while(iterator1.hasNext()) {
				BlacklistEntry entry = (BlacklistEntry)iterator1.next();
								
				BlockerDatabase.insertBlacklistEntry(entry);
			}
		}
		
		// Runs on every path, after all inserts have been issued.
		activity.finish();
	}
}
