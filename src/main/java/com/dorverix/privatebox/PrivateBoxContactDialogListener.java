/*
 * Handles the choice made in the add-recipient dialog: the first item starts contact picking, the
 * second opens manual number entry.
 */
package com.dorverix.privatebox;

import android.content.DialogInterface;

import com.dorverix.ui.ComposeMessageActivity;
import com.dorverix.ui.RecipientsEditor;

final class PrivateBoxContactDialogListener implements DialogInterface.OnClickListener {
    final PrivateBoxContactActivity activity;

    PrivateBoxContactDialogListener(PrivateBoxContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other index does nothing.
        switch (which) {
        case 0:
            // A fresh editor is stored on the activity and handed to the picker, replacing any
            // earlier one.
            activity.recipientsEditor = new RecipientsEditor(activity.getApplicationContext(), null);
            ComposeMessageActivity.pickContacts(activity, activity.recipientsEditor, 0);
            break;
        case 1:
            PrivateBoxContactActivity.showAddNumberDialog(activity);
            break;
        }
    }
}
