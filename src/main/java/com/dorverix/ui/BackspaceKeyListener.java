/*
 * Hides an empty subject field when Delete is pressed in it, and clears the working message's
 * subject.
 */
package com.dorverix.ui;

import android.view.KeyEvent;
import android.view.View;

final class BackspaceKeyListener implements View.OnKeyListener {
    final ComposeMessageActivity activity;

    BackspaceKeyListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Returns true only when the subject was hidden, which consumes that key press; otherwise
        // the editor handles Delete itself.
        boolean changedState = false;

        // Only the key-down half of a press reacts, so one press acts once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (activity.subjectEditor.length() == 0) {
                    ComposeMessageActivity.showSubjectEditor(activity, false);
                    activity.workingMessage.setSubject((CharSequence) null, true);
                    changedState = true;
                }
            }
        }
        return changedState;
    }
}
