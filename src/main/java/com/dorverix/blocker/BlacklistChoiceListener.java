package com.dorverix.blocker;

import android.content.DialogInterface;

/**
 * Routes the choice made in the add-to-blacklist dialog: item 0 picks from contacts, item 1 opens
 * the dialer and item 2 asks for a typed number, while any other index does nothing.
 */
final class BlacklistChoiceListener implements DialogInterface.OnClickListener {

	final BlockerBlacklistActivity activity;
    
    BlacklistChoiceListener(BlockerBlacklistActivity blockerblacklistactivity) {
    	activity = blockerblacklistactivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    	if (i == 2) {
    		BlockerBlacklistActivity.getNumber(activity);
    	}
    	else if (i == 1) {
    		BlockerBlacklistActivity.showDialer(activity);
    	}
    	else if (i == 0) {
    		BlockerBlacklistActivity.getContact(activity);
    	}
    }
}
