/*
 * Long-click handler that opens the private-box lock screen that matches the app's lock type:
 * pattern comparison for 0, PIN entry for 1. It then marks the fragment's activity listener
 * editable and consumes the long press by returning true.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.view.View;

import com.dorverix.security.AppLockManager;
import com.dorverix.security.LockPatternActivity;
import com.dorverix.security.LockType;
import com.dorverix.security.pin.KeyguardPinActivity;

final class LockLongClickListener implements android.view.View.OnLongClickListener{


	final ConversationListFragment fragment;
	LockLongClickListener(ConversationListFragment conversationlistfragment) {
		fragment = conversationlistfragment;
	}

	public final boolean onLongClick(View v){
		Activity activity = fragment.getActivity();
		switch(AppLockManager.getLockType(activity)){
		case 0:{
			LockPatternActivity.startCompare(activity,LockType.PRIVATE_BOX);
			break;
			}
		case 1: {
			KeyguardPinActivity.start(activity,LockType.PRIVATE_BOX);
			break;
			}
		// Any other lock type starts no lock screen, yet the editable flag below is still set.
		default:{
			break;
		}
		  }
		fragment.activityListener.setEditable(true);
		return true;
	}

}
