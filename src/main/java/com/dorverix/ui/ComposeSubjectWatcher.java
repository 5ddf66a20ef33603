package com.dorverix.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ComposeSubjectWatcher implements TextWatcher {

    final ComposeMessageActivity activity;

    ComposeSubjectWatcher(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Every subject change goes to the working message (an emptied subject leaves it a text message).
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {        
        activity.workingMessage.setSubject(s.toString(), true);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }    
}
