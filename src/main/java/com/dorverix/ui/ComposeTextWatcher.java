/*
 * Passes slide editor text edits to its text-change listener as the whole new text, and only while
 * textWatchEnabled is true and a listener is set.
 */
package com.dorverix.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ComposeTextWatcher implements TextWatcher {

    final BasicSlideEditorView view;

    ComposeTextWatcher(BasicSlideEditorView basicSlideEditorView) {
        this.view = basicSlideEditorView;
    }

    public final void afterTextChanged(Editable s) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // While textWatchEnabled is false, text changes reach no listener at all.
        if (this.view.textWatchEnabled && this.view.textChangeListener != null) {
            this.view.textChangeListener.onTextChanged(s.toString());
        }
    }
}
