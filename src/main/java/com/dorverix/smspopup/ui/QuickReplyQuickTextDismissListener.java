/*
 * Refreshes a quick-text view when the dialog holding it is dismissed.
 */
package com.dorverix.smspopup.ui;

final class QuickReplyQuickTextDismissListener implements android.content.DialogInterface.OnDismissListener {
    final QuickReplyActivity activity;
    private final com.dorverix.ui.QuickTextView view;
    
    QuickReplyQuickTextDismissListener(QuickReplyActivity activity, com.dorverix.ui.QuickTextView quicktextview) {
        this.activity = activity;
        view = quicktextview;
    }

    /**
     * A null view is allowed; nothing is reset then.
     */
    @Override
    public final void onDismiss(android.content.DialogInterface dialoginterface) {
        // Runs on every dismissal, whether by a pick, cancel or back.
        if(view != null)
            view.refresh();
    }
}
