/*
 * Holds one picked recipient's display name and phone number, which the contact list adapter shows
 * as a row.
 */
package com.dorverix.privatebox;

final class ContactItem {
    public String name;
    public String number;

    final PrivateBoxContactActivity activity;

    ContactItem(PrivateBoxContactActivity context, byte other) {
        this(context);
    }

    private ContactItem(PrivateBoxContactActivity context) {
        activity = context;
    }
}
