/*
 * Cancel handler for the quick-message edit dialog with an empty body; cancelling changes no
 * message and leaves selectedId as it was.
 */
package com.dorverix.smspopup.ui;

final class QuickMessagesEditCancelListener implements android.content.DialogInterface.OnCancelListener {
    final ConfigQuickMessagesActivity activity;
    
    QuickMessagesEditCancelListener(ConfigQuickMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialoginterface) {;}
}
