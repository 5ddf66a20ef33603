/*
 * Dialog button handler that overwrites the quick message whose id is in the activity's static
 * selectedId with the current editInput text. The id is read at click time.
 */
package com.dorverix.smspopup.ui;

final class QuickMessagesAddListener implements android.content.DialogInterface.OnClickListener {
    final ConfigQuickMessagesActivity activity;
    
    QuickMessagesAddListener(ConfigQuickMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialoginterface, int i) {
        ConfigQuickMessagesActivity.updateMessage(activity, ConfigQuickMessagesActivity.selectedId, activity.editInput.getText().toString());
    }
}
