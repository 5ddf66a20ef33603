package com.dorverix.ui;

import android.content.Context;
import android.view.LayoutInflater;

/** Run after a suggestion is picked: the cursor goes to the end, ready for the next recipient. */
final class RecipientListAdapter implements Runnable {
    private final RecipientsEditor editor;

    RecipientListAdapter(RecipientsEditor editor, LayoutInflater inflater, Context context) {
        this.editor = editor;
    }

    @Override
    public void run() {
        editor.setSelection(editor.getText().length());
    }
}
