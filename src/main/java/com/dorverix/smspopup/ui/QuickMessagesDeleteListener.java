/*
 * Dialog button handler that removes the quick message whose id is in the activity's static
 * selectedId, read at the moment the button is pressed.
 */
package com.dorverix.smspopup.ui;

final class QuickMessagesDeleteListener implements android.content.DialogInterface.OnClickListener {
    final ConfigQuickMessagesActivity activity;
    
    QuickMessagesDeleteListener(ConfigQuickMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialoginterface, int i) {
        ConfigQuickMessagesActivity.removeMessage(activity, ConfigQuickMessagesActivity.selectedId);
    }
}
