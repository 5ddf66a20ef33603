package com.dorverix.ui;

import android.view.View;

import com.dorverix.R;
import com.dorverix.data.BlacklistEntryList;

final class RecipientsFocusListener implements View.OnFocusChangeListener {
    RecipientsFocusListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * On focus loss the typed text is parsed into contacts and passed to updateTitle. The picker
     * background only changes when no theme is applied and the container exists.
     */
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            RecipientsEditor editor = (RecipientsEditor) view;
            BlacklistEntryList recipients = editor.toRecipientList(false);
            ComposeMessageActivity.updateTitle(activity, recipients);

            if (!activity.themeHelper.isActive() && activity.recipientsPickerContainer != null) {
                activity.recipientsPickerContainer.setBackgroundColor(activity.getResources().getColor(R.color.recipients_picker_background));
            }
        } else if (!activity.themeHelper.isActive() && activity.recipientsPickerContainer != null) {
            activity.recipientsPickerContainer.setBackgroundColor(activity.conversationColor);
        }
    }

    private final ComposeMessageActivity activity;
}
