package com.dorverix.blocker;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.data.Contact;
import com.dorverix.data.ContactList;

/**
 * Checks a number typed in the dialog and, if it parses, makes it the activity's only selected
 * contact before adding that contact to the blacklist.
 */
final class NumberInputListener implements DialogInterface.OnClickListener {

	final BlockerBlacklistActivity activity;
	private final EditText input;
		
    NumberInputListener(BlockerBlacklistActivity blockerblacklistactivity, EditText edittext) {
    	activity = blockerblacklistactivity;
    	input = edittext;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    	String number = String.valueOf(input.getText());
    	try {
    		// Only checks that the text parses as a long: "0123456" passes, while "555 0100" fails
    		// because of the space and shows a toast.
    		Long.parseLong(number);
    	}
    	catch (Exception ex) {
    		Toast.makeText(activity, activity.getString(R.string.blocker_invalid_phone_number), Toast.LENGTH_SHORT).show();
    		
    		return;
    	}
    	
    	// The number fills both Contact fields, because no contact name is known.
    	Contact entry = new Contact(number, number);
    	
    	// A new list replaces any earlier selection, so only this number is added.
    	activity.selectedContacts = new ContactList();
    	activity.selectedContacts.add(entry);
    	
    	BlockerBlacklistActivity.addSelectedContacts(activity);
    }
}
