/*
 * Splits the recipients text into tokens separated by commas or semicolons, both for the
 * auto-complete field's token callbacks and for collecting addresses. getNumbers walks the
 * editor's text with findTokenEnd, hands each span to RecipientsEditor.extractAddress and skips
 * spaces before the next token. terminateToken appends ", " so that a completed token ends at a
 * separator these scans recognise.
 */
package com.dorverix.ui;

import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/** Splits the recipients field at commas and semicolons. */
final class RecipientTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    private final RecipientsEditor editor;

    RecipientTokenizer(RecipientsEditor editor, byte ignored) {
        this.editor = editor;
    }

    /** The address of each token, in order; empty tokens are left out. */
    List<String> getNumbers() {
        Editable text = editor.getText();
        List<String> numbers = new ArrayList<String>();
        int start = 0;
        int length = text.length();
        while (start < length) {
            int end = findTokenEnd(text, start);
            String address = RecipientsEditor.extractAddress(text, start, end, editor.getContext());
            if (!TextUtils.isEmpty(address)) {
                numbers.add(address);
            }
            // Steps past the separator at end; when end equals length the loop stops. For "a, b"
            // the first token spans 0..1, then start moves from 2 past the space to 3.
            start = end + 1;
            while (start < length && text.charAt(start) == ' ') {
                start++;
            }
        }
        return numbers;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && !isSeparator(text.charAt(i - 1))) {
            i--;
        }
        // Leading spaces are skipped but never past the cursor, so the result is at most cursor.
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        while (i < text.length() && !isSeparator(text.charAt(i))) {
            i++;
        }
        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        SpannableString token = new SpannableString(text + ", ");
        if (text instanceof Spanned) {
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, token, 0);
        }
        return token;
    }

    private static boolean isSeparator(char c) {
        return c == ',' || c == ';';
    }
}
