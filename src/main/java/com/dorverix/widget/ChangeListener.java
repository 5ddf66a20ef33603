/*
 * Callback that ConversationCursorAdapter fires when its content changes.
 */
package com.dorverix.widget;

public interface ChangeListener {
    void onChanged();
}
