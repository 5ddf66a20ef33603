/*
 * Appends each changed text to the activity's message editor. While the editor is null, the text
 * is dropped.
 */
package com.dorverix.ui;

final class ComposeMessageTextAppender implements TextChangeListener {

    final ComposeMessageActivity activity;

    ComposeMessageTextAppender(final ComposeMessageActivity composeMessageActivity) {
        activity = composeMessageActivity;
    }

    @Override
    public final void onTextChanged(CharSequence text) {
        if (activity.messageEditor!=null) {
            activity.messageEditor.append(text);
        }
    }    
}
