package com.dorverix.ui;

/**
 * Gets a text to put into an editor: a chosen quick text, or the text typed so far.
 */
public interface TextChangeListener {
    void onTextChanged(CharSequence text);
}
