package com.dorverix.smspopup.provider;

import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;

import com.dorverix.data.Contact;

/**
 * An incoming message as the pop-up and the notification show it: who sent it and when.
 */
public class ContactItem {
    private final String address;
    private final String displayName;
    private final long timestamp;

    /**
     * @param messages the parts of one received SMS
     * @param storedUri where the message was stored, null when not stored yet
     * @param privateBox whether the sender's thread is in the private box
     * @param simId the SIM it came in on, -1 when unknown
     */
    public ContactItem(Context context, SmsMessage[] messages, long timestamp, Uri storedUri,
            boolean privateBox, int simId) {
        this.address = messages[0].getDisplayOriginatingAddress();
        this.timestamp = timestamp;
        Contact contact = Contact.get(address, true);
        this.displayName = contact != null ? contact.getName() : address;
    }

    public String getAddress() {
        return address;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
