package com.dorverix.ui;

/**
 * Receives a piece of text: a picked quick text, or the reply text after a change.
 */
public interface TextChangeListener {
    void onTextChanged(CharSequence text);
}
