/*
 * OK handler for the add-number dialog: it checks that the typed text is a number and, if so,
 * replaces the activity's pending list with one entry for it and starts processing.
 */
package com.dorverix.privatebox;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.BlacklistEntryList;

final class NumberInputDialogListener implements DialogInterface.OnClickListener {
    final PrivateBoxContactActivity activity;
    private final EditText textField;

    NumberInputDialogListener(PrivateBoxContactActivity activity, EditText textField) {
        this.activity = activity;
        this.textField = textField;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String numberInput = String.valueOf(textField.getText());
        try {
            // Only parse success matters. An empty field or text such as "+1 555" throws, shows a
            // toast and leaves the activity's state untouched.
            Long.parseLong(numberInput);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getString(R.string.private_box_spam_invalid_phone), Toast.LENGTH_SHORT).show();
            return;
        }

        PrivateBoxContactActivity.clearPickedContacts(activity);
        // The typed number is passed as both constructor arguments.
        BlacklistEntry entry = new BlacklistEntry(numberInput, numberInput);
        activity.threads = new BlacklistEntryList();
        activity.threads.add(entry);
        // The picked contacts are cleared and threads replaced before processNext, so processing
        // sees only this number.
        activity.processNext();
    }
}
