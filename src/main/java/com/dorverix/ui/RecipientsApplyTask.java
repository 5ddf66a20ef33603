package com.dorverix.ui;

import com.dorverix.data.BlacklistEntryList;

final class RecipientsApplyTask implements Runnable {
    final RecipientsLoadTask outer;

    private final BlacklistEntryList recipients;

    RecipientsApplyTask(RecipientsLoadTask outer,
            BlacklistEntryList recipients) {
        this.outer = outer;
        this.recipients = recipients;
    }

    @Override
    public final void run() {
        // 16 or 17 replaces the editor's recipients and repopulates the editor, 18 goes to
        // addPickedRecipients, and any other value applies nothing. setPickContactFor with 0 runs in every
        // case.
        if (outer.activity.pickContactFor == 17
                || outer.activity.pickContactFor == 16) {
            outer.activity.recipientsEditor.setRecipients(this.recipients);
            ComposeMessageActivity.updateTitle(outer.activity, this.recipients);
            outer.activity.populateEditor();
        } else if (outer.activity.pickContactFor == 18) {
            ComposeMessageActivity.addPickedRecipients(outer.activity, this.recipients);
        }
        ComposeMessageActivity.setPickContactFor(outer.activity, 0);
    }
}
