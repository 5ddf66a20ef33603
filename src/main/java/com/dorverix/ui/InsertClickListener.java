package com.dorverix.ui;

import android.content.Intent;
import android.view.View;

/**
 * The picker's add button opens the quick message list, where new ones are written.
 */
final class InsertClickListener implements View.OnClickListener {
    final QuickTextView view;

    InsertClickListener(QuickTextView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.getContext().startActivity(new Intent().setClassName(view.getContext(), "com.dorverix.smspopup.ui.ConfigQuickMessagesActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
