/*
 * Callbacks a conversation list host exposes: emptiness, refresh, position, visibility,
 * editability.
 */
package com.dorverix.ui;

public interface ConversationListCallback {
	boolean isEmpty();
	void refresh();
	void setPosition(int position);
	void setVisibility(int visibility);
	void setEditable(boolean editable);
}
