/*
 * Treats Done or Enter in a text field as the end of recipient entry: it saves the recipient text
 * and restores the message list.
 */
package com.dorverix.ui;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorSendListener implements TextView.OnEditorActionListener {
    final ComposeMessageActivity activity;

    EditorSendListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean compute = true;

        // The action is handled when it is IME_ACTION_DONE or when a non-null event carries Enter.
        // For example, IME_ACTION_NEXT with a null event returns false. The null check matters
        // because keyboard actions can arrive with no KeyEvent.
        if ((actionId != android.view.inputmethod.EditorInfo.IME_ACTION_DONE) &&
            (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            compute = false;
        } else {
            activity.saveRecipientText();
            activity.restoreMessageList();
        }
        return compute;
    }
}
