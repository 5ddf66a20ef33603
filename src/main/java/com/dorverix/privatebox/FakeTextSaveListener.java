/*
 * Positive-button handler for the fake notification text dialog; it saves the edited text under
 * the preference key the dialog was opened for.
 */
package com.dorverix.privatebox;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

final class FakeTextSaveListener implements DialogInterface.OnClickListener {
    final PrivateBoxNotificationContactActivity activity;
    private final EditText textField;
    private final String prefKey;

    FakeTextSaveListener(PrivateBoxNotificationContactActivity activity, EditText textField, String prefKey) {
        this.activity = activity;
        this.textField = textField;
        this.prefKey = prefKey;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String replyInput = textField.getText().toString().trim();
        // Blank or whitespace-only input is not saved, so the previously stored text, or its
        // default, stays in place. commit writes synchronously.
        if (!replyInput.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .edit().putString(prefKey, replyInput).commit();
        }
    }
}
