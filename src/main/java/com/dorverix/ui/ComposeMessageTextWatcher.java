/*
 * Reacts to each edit of the compose text. It records user interaction, stores the text in the
 * working message, refreshes the send button, passes the change to the activity and updates the
 * counter. It then schedules a scroll to the end after scrollDelay.
 */
package com.dorverix.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ComposeMessageTextWatcher implements TextWatcher {

    final ComposeMessageActivity activity;

    ComposeMessageTextWatcher(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {        
        activity.onUserInteraction();
        activity.workingMessage.setText(s);
        activity.updateSendButtonState();
        activity.onEditorTextChanged(s, start, before, count);
        activity.updateCounter();
        // Each edit posts its own runnable through delayHandler.
        activity.delayHandler.postDelayed(
                new ComposeMessageDelayedRunnable(ComposeMessageTextWatcher.this),
                activity.scrollDelay);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }    
}
