/*
 * Trims a two-line input back by one character whenever an edit makes it span a third line.
 */
package com.dorverix.ui.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * TextWatcher that keeps the input at no more than 2 lines by removing
 * the character just typed (or the last character) once it overflows.
 */
final class MultiLineLimitWatcher implements TextWatcher {

    private final EditText editText;

    MultiLineLimitWatcher(SmsMmsPreferenceActivity activity, EditText input) {
        this.activity = activity;
        this.editText = input;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (editText.getLineCount() > 2) {
            String LED = s.toString();
            int Bye = editText.getSelectionStart();
            // A caret strictly inside the text removes the character before it: in "ab\ncd\nXe"
            // with the caret at 7, X goes. A selection or a caret at either end removes the last
            // character.
            if (Bye == editText.getSelectionEnd() && Bye < LED.length() && Bye > 0) {
                LED = LED.substring(0, Bye - 1) + LED.substring(Bye);
            }
            else {
                LED = LED.substring(0, s.length() - 1);
            }

            // Replacing the text re-enters this watcher, and the caret ends up at the end, not
            // where the removal happened.
            editText.setText(LED);
            editText.setSelection(editText.getText().length());
        }
    }

    final SmsMmsPreferenceActivity activity;
}
