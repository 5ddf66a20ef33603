package com.dorverix.ui;

import android.text.Annotation;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * A picked contact's token carries its number as an annotation; once the token's text is
 * edited, the annotation no longer holds and is removed, so the typed text counts.
 */
final class RecipientTextWatcher implements TextWatcher {
    private final RecipientsEditor editor;
    private Annotation[] affected;

    RecipientTextWatcher(RecipientsEditor editor) {
        this.editor = editor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        affected = editor.getText().getSpans(start, start + count, Annotation.class);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (affected != null) {
            for (Annotation annotation : affected) {
                s.removeSpan(annotation);
            }
            affected = null;
        }
    }
}
