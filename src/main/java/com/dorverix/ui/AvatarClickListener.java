/*
 * Opens the sender's contact from a received message's avatar, or a show-or-create screen when the
 * address matches no stored contact.
 */
package com.dorverix.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.dorverix.data.Contact;

/** A tap on a received message's avatar shows its sender's contact, or offers to add one. */
final class AvatarClickListener implements View.OnClickListener {
    private final MessageListItem item;

    AvatarClickListener(MessageListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        MessageInfo message = item.message;
        // Outgoing rows, or rows without a message or address, do nothing.
        if (message == null || message.isOutgoing() || message.address == null) {
            return;
        }
        Contact contact = Contact.get(message.address, false);
        // A positive contact id means a stored contact, which is shown; otherwise a tel: uri of
        // the address.
        Intent intent = contact.getContactId() > 0
                ? new Intent(Intent.ACTION_VIEW, contact.getUri())
                : new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                        android.net.Uri.fromParts("tel", message.address, null));
        try {
            // With no app to handle the intent the tap is ignored.
            v.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no contacts app
        }
    }
}
