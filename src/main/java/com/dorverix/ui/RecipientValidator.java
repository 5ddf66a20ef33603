package com.dorverix.ui;

import android.widget.AutoCompleteTextView;

/** A token is valid as it is typed; the send checks the addresses (hasInvalidRecipient). */
final class RecipientValidator implements AutoCompleteTextView.Validator {
    private final RecipientsEditor editor;

    RecipientValidator(RecipientsEditor editor, byte ignored) {
        this.editor = editor;
    }

    @Override
    public boolean isValid(CharSequence text) {
        return text.toString().trim().length() > 0;
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return invalidText.toString().trim();
    }
}
