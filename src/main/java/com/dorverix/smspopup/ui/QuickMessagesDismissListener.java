/*
 * Hides the on-screen keyboard through the activity whenever a quick-message dialog is dismissed,
 * whether by a button or by cancelling.
 */
package com.dorverix.smspopup.ui;

final class QuickMessagesDismissListener implements android.content.DialogInterface.OnDismissListener {
    final ConfigQuickMessagesActivity activity;

    QuickMessagesDismissListener(ConfigQuickMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialoginterface) {
        ConfigQuickMessagesActivity.hideSoftInput(activity);
    }
}
