package com.dorverix.ui;

import android.content.Intent;
import android.view.View;

/**
 * The add button of a QuickTextView: opens the quick messages' editor.
 */
final class InsertClickListener implements View.OnClickListener {
    final QuickTextView view;

    InsertClickListener(QuickTextView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent editor = new Intent().setClassName(view.getContext(), "com.dorverix.smspopup.ui.ConfigQuickMessagesActivity");
        view.getContext().startActivity(editor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
