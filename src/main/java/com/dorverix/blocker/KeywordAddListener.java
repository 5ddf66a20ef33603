package com.dorverix.blocker;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Saves the text typed in the add-keyword dialog as a new keyword in both the database and the
 * activity's in-memory list, then refreshes the list.
 */
final class KeywordAddListener implements DialogInterface.OnClickListener {

	final BlockerKeywordsActivity activity;
	private final EditText input;
		
    KeywordAddListener(BlockerKeywordsActivity blockerkeywordsactivity, EditText edittext) {
    	activity = blockerkeywordsactivity;
    	input = edittext;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    	String keyword = String.valueOf(input.getText());
	    
    	// Empty input is dropped without notice, while duplicates and whitespace-only text are
    	// still saved.
    	if (keyword.length() > 0) {
	    	KeywordEntry entry = new KeywordEntry();
	    	
	    	entry.keyword = keyword;
	    	
	    	BlockerDatabase.insertKeyword(entry);
	    	
	    	activity.keywords.add(entry);
	
	    	activity.adapter.notifyDataSetChanged();
    	}
    }
}
