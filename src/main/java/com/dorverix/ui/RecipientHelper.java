package com.dorverix.ui;

import com.dorverix.data.BlacklistEntryList;

/**
 * The recipients that the contact picker gave the compose screen (pick request 18); the title
 * shows them again once the typed recipients are cleared while attachments are shown.
 */
final class RecipientHelper {
    private BlacklistEntryList recipients = new BlacklistEntryList();

    BlacklistEntryList getRecipientList() {
        return recipients;
    }

    void setRecipientList(BlacklistEntryList recipients) {
        this.recipients = recipients == null ? new BlacklistEntryList() : recipients;
    }
}
