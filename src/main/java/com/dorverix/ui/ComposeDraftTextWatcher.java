/*
 * Copies each edit of the watched text into the activity's working message and refreshes the send
 * button. The before and after callbacks do nothing.
 */
package com.dorverix.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ComposeDraftTextWatcher implements TextWatcher {

    final ComposeMessageActivity activity;

    ComposeDraftTextWatcher(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {    
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // This passes true as setText's second argument, whereas ComposeMessageTextWatcher calls
        // the one-argument form.
        activity.workingMessage.setText(s, true);
        activity.updateSendButtonState();
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
