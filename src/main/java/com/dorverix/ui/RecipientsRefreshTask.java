package com.dorverix.ui;

import com.dorverix.data.BlacklistEntryList;

final class RecipientsRefreshTask implements Runnable {
    final ComposeMessageActivity activity;

    RecipientsRefreshTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Reads the editor text while it is visible, otherwise the activity's stored recipients;
        // both paths go to updateTitle.
        BlacklistEntryList contacts =
            (this.activity.isRecipientsEditorVisible()) ?
                    this.activity.recipientsEditor.toRecipientList(false) : this.activity.getRecipients();

        ComposeMessageActivity.updateTitle(this.activity, contacts);
    }
}
