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
     * Every subject change replaces the whole content of the message editor.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {        
        activity.messageEditor.setText(s);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }    
}
