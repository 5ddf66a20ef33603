/*
 * Forwards each text change reported through TextChangeListener to QuickReplyActivity.insertText
 * as a String.
 */
package com.dorverix.smspopup.ui;

final class QuickReplyTextListener implements com.dorverix.ui.TextChangeListener {
    final QuickReplyActivity activity;
    
    QuickReplyTextListener(QuickReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence charsequence) {
        QuickReplyActivity.insertText(activity, charsequence.toString());
    }
}
