package com.dorverix.smspopup.ui;

/**
 * Saves the text in addInput when the dialog's button is pressed.
 */
final class QuickMessagesSaveListener implements android.content.DialogInterface.OnClickListener {
    final ConfigQuickMessagesActivity activity;

    QuickMessagesSaveListener(ConfigQuickMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialoginterface, int i) {
        ConfigQuickMessagesActivity.addMessage(activity, activity.addInput.getText().toString());
    }
}
