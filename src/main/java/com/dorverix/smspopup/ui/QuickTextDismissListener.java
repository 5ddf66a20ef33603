/*
 * Calls refresh on the quick text view whenever the dialog this listener is attached to is
 * dismissed, so the view is refreshed after the dialog closes.
 */
package com.dorverix.smspopup.ui;

import android.content.DialogInterface;

import com.dorverix.ui.QuickTextView;

class QuickTextDismissListener implements DialogInterface.OnDismissListener {

    final SmsPopupActivity activity;
    final private QuickTextView quickTextView;

    QuickTextDismissListener(SmsPopupActivity activity, QuickTextView quickTextView) {
        this.activity = activity;
        this.quickTextView = quickTextView;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null view is skipped rather than refreshed.
        if (quickTextView != null) quickTextView.refresh();
    }
}
