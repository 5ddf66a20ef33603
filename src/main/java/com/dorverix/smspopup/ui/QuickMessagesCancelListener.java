/*
 * Cancel handler for a quick-message dialog that does nothing, so cancelling leaves stored
 * messages and the activity's fields unchanged.
 */
package com.dorverix.smspopup.ui;

final class QuickMessagesCancelListener implements android.content.DialogInterface.OnCancelListener {
    final ConfigQuickMessagesActivity activity;
    
    QuickMessagesCancelListener(ConfigQuickMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialoginterface) {;}
}
