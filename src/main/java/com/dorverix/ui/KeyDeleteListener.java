/*
 * On key-down of DEL, deletes the thread whose id is selected in the shared list view. It consumes
 * the key even when nothing is selected, and every other key passes through.
 */
package com.dorverix.ui;

import android.view.KeyEvent;
import android.view.View;

final class KeyDeleteListener implements View.OnKeyListener {
	final ConversationListFragment fragment;

	KeyDeleteListener(ConversationListFragment cab0) {
		fragment = cab0;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DEL: {
				long selectedItemId = ConversationListFragment.listView
						.getSelectedItemId();
				// Ids of 0 or below mean no real row is selected.
				if (selectedItemId > 0L) {
					ConversationListFragment.deleteThread(selectedItemId,
							fragment.queryHandler);
				}
				return true;
			}
			}
		}
		return false;
	}
}
