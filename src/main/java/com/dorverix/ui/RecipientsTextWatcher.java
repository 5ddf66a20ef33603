/*
 * Tracks typing in the recipients field. onTextChanged keeps activity.recipientSeparator as the
 * token after the last comma, filters the contact list by it and reports typed tokens.
 * afterTextChanged pushes the parsed recipients into workingMessage, refreshes the title and send
 * button, and toggles the recipient chip layout. Both methods share state on the activity, mainly
 * recipientSeparator and recipientTextChanged.
 */
package com.dorverix.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.dorverix.R;
import com.dorverix.data.BlacklistEntryList;

import java.util.List;

final class RecipientsTextWatcher implements TextWatcher {
    final ComposeMessageActivity activity;

    RecipientsTextWatcher(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A one-character deletion trims the last character of the token, so "bo" becomes "b".
        if (before == 1 && activity.recipientSeparator != null &&
                activity.recipientSeparator.length() > 0) {
            activity.recipientSeparator = activity.recipientSeparator.substring(0, activity.recipientSeparator.length() - 1);
        }

        if (count > 0 && s != null) {
            String recipientString = s.toString();
            if (recipientString.length() > 0) {
                // Takes the text after the last comma. For example, "alice, bo" gives start1 6 and
                // the token "bo". With no comma, start1 is 0 and the whole trimmed text is used.
                int start1 = recipientString.lastIndexOf(",") + 1;

                if ((start1 != -1) && (recipientString.length() > start1)) {
                    activity.recipientSeparator = recipientString.substring(start1).trim();
                } else {
                    // Text that ends in a comma, such as "alice,", has nothing after it, so the
                    // whole text, comma included, becomes the token.
                    activity.recipientSeparator = s.toString();
                }

                // hasComma stays true unless the token ends in a comma, as in the "alice," case.
                boolean hasComma = true;

                if (!TextUtils.isEmpty(activity.recipientSeparator) && activity.recipientSeparator.length() > 0) {
                    hasComma = !String.valueOf(activity.recipientSeparator.charAt(activity.recipientSeparator.length() - 1)).equals(",");
                }

                if (!TextUtils.isEmpty(activity.recipientSeparator)) {
                    // onRecipientTokenTyped runs only for insertions (before 0) whose token does not end in
                    // a comma.
                    if (before == 0) {
                        if (!activity.recipientSeparator.equals(s)) {
                            if (hasComma) {
                                ComposeMessageActivity.onRecipientTokenTyped(activity);
                            }
                        }
                    }
                }
                activity.recipientTextChanged = true;
            }
        } else {
            // Pure deletions reach here. Once deleting has emptied the token, the message list
            // comes back and the text-changed flag is cleared.
            if (TextUtils.isEmpty(activity.recipientSeparator)) {
                activity.restoreMessageList();
                activity.recipientTextChanged = false;
            }
        }

        if (activity.contactListFragment != null && activity.recipientSeparator != null) {
            activity.contactListFragment.filter(activity.recipientSeparator);
        }
        activity.onUserInteraction();
    }

    public void afterTextChanged(Editable s) {
        if (activity.isRecipientsEditorVisible()) {
            List recipients = activity.recipientsEditor.getRecipients();
            activity.workingMessage.setRecipientNumbers(recipients);
            // More than one recipient turns on group mode in the adapter and in the working
            // message; a null list counts as not multiple.
            boolean idx1 = (recipients != null && recipients.size() > 1);
            activity.messageAdapter.setGroupMode(idx1);
            activity.workingMessage.setMultipleRecipients(idx1, true);
            activity.workingMessage.setRecipientState(activity.recipientsEditor.hasPhoneNumberInText(), true);

            ComposeMessageActivity.onRecipientsChanged(activity);

            // Scans back past trailing spaces. If the last other character is a comma, as in "bob,
            // ", the title is refreshed from the parsed list, while "bob" leaves it as it is.
            // Empty text skips the loop.
            int count = s.length();
            for (int i = count - 1; i >= 0; --i) {
                char n = s.charAt(i);
                if (n == ' ') {
                    continue;
                } else {
                    if (n == ',') {
                        BlacklistEntryList contacts = activity.recipientsEditor.toRecipientList(false);
                        ComposeMessageActivity.updateTitle(activity, contacts);
                    }
                    break;
                }
            }

            activity.updateSendButtonState();

            if (activity.recipientsChipLayout == null) {
                activity.inflateRecipientChips();
            }

            // With an empty field while attachments are shown, the chips stay visible under the
            // new-message title, and the method returns before the hiding step below.
            if (s.length() == 0) {
                if (activity.attachmentsShown) {
                    if (activity.recipientsChipLayout != null) {
                        activity.recipientsChipLayout.setVisibility(View.VISIBLE);
                    }

                    activity.actionBar.setTitle(activity.getResources().getString(R.string.compose_new_sms_mms_title));
                    activity.actionBar.setSubtitle(null);
                    ComposeMessageActivity.updateTitle(activity, activity.recipientHelper.getRecipientList());
                    return;
                }
            }

            if (activity.recipientsChipLayout != null) {
                activity.recipientsChipLayout.setVisibility(View.GONE);
            }
        } else {
            // The exception is only passed to the log for its stack trace; it is not thrown.
            Log.w("RecipientsTextWatcher", "afterTextChanged called with invisible mRecipientsEditor",
                    new IllegalStateException("afterTextChanged called with invisible mRecipientsEditor"));
        }
    }
}
