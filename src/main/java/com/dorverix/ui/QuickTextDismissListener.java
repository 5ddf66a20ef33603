/*
 * Refreshes the quick text view when its dialog closes; a null view makes the dismissal do
 * nothing.
 */
package com.dorverix.ui;

import android.content.DialogInterface;

final class QuickTextDismissListener implements DialogInterface.OnDismissListener {
    private final QuickTextView view;

    QuickTextDismissListener(ComposeMessageActivity activity, QuickTextView quickTextView) {
        this.activity = activity;
        this.view = quickTextView;
    }

    public final void onDismiss(DialogInterface dialog) {
        if (this.view != null) {
            this.view.refresh();
        }
    }

    final ComposeMessageActivity activity;
}
