package com.dorverix.smspopup.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.dorverix.data.Contact;
import com.dorverix.data.Conversation;
import com.dorverix.security.AppLockManager;
import com.dorverix.security.LockPatternActivity;
import com.dorverix.security.LockType;
import com.dorverix.security.pin.KeyguardPinActivity;

import java.util.Collections;

/**
 * An incoming message as the pop-up and the notification show it: who sent it, when, and what.
 * It travels between the receiver, the pop-up and quick reply as a Bundle (toBundle / the Bundle
 * constructor).
 */
public class ContactItem {
    private static final String PREFIX = "com.dorverix.smspopup.";
    public static final String EXTRAS_CONTACT_ID = PREFIX + "EXTRAS_CONTACT_ID";
    public static final String EXTRAS_CONTACT_NAME = PREFIX + "EXTRAS_CONTACT_NAME";
    private static final String EXTRAS_ADDRESS = PREFIX + "EXTRAS_FROM_ADDRESS";
    private static final String EXTRAS_BODY = PREFIX + "EXTRAS_MESSAGE_BODY";
    private static final String EXTRAS_TIMESTAMP = PREFIX + "EXTRAS_TIMESTAMP";
    private static final String EXTRAS_MESSAGE_ID = PREFIX + "EXTRAS_MESSAGE_ID";
    private static final String EXTRAS_THREAD_ID = PREFIX + "EXTRAS_THREAD_ID";
    private static final String EXTRAS_SIM_ID = PREFIX + "EXTRAS_SIM_ID";
    private static final String EXTRAS_PRIVATE = PREFIX + "EXTRAS_PRIVATE";

    private final Context context;
    private final String address;
    private String displayName;
    private final long timestamp;
    private final String body;
    private final int simId;
    private final boolean privateBox;
    private long messageId;
    private long threadId;
    private String contactId;
    private SmsMessage.MessageClass messageClass;
    private int reminderInterval;
    private int reminderCount;

    /**
     * @param messages the parts of one received SMS
     * @param storedUri where the message was stored, null when not stored yet
     * @param privateBox whether the sender's thread is in the private box
     * @param simId the SIM it came in on, -1 when unknown
     */
    public ContactItem(Context context, SmsMessage[] messages, long timestamp, Uri storedUri,
            boolean privateBox, int simId) {
        this.context = context;
        this.address = messages[0].getDisplayOriginatingAddress();
        this.timestamp = timestamp;
        StringBuilder text = new StringBuilder();
        for (SmsMessage part : messages) {
            if (part.getDisplayMessageBody() != null) {
                text.append(part.getDisplayMessageBody());
            }
        }
        this.body = text.toString();
        this.messageClass = messages[0].getMessageClass();
        this.privateBox = privateBox;
        this.simId = simId;
        if (storedUri != null) {
            try {
                this.messageId = Long.parseLong(storedUri.getLastPathSegment());
            } catch (NumberFormatException e) {
                this.messageId = 0;
            }
        }
        Contact contact = Contact.get(address, true);
        this.displayName = contact != null ? contact.getName() : address;
        if (contact != null && contact.getContactId() > 0) {
            this.contactId = String.valueOf(contact.getContactId());
        }
    }

    public ContactItem(Context context, Bundle b) {
        this.context = context;
        this.address = b.getString(EXTRAS_ADDRESS);
        this.displayName = b.getString(EXTRAS_CONTACT_NAME);
        this.contactId = b.getString(EXTRAS_CONTACT_ID);
        this.body = b.getString(EXTRAS_BODY);
        this.timestamp = b.getLong(EXTRAS_TIMESTAMP);
        this.messageId = b.getLong(EXTRAS_MESSAGE_ID);
        this.threadId = b.getLong(EXTRAS_THREAD_ID);
        this.simId = b.getInt(EXTRAS_SIM_ID, -1);
        this.privateBox = b.getBoolean(EXTRAS_PRIVATE);
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString(EXTRAS_ADDRESS, address);
        b.putString(EXTRAS_CONTACT_NAME, displayName);
        b.putString(EXTRAS_CONTACT_ID, contactId);
        b.putString(EXTRAS_BODY, body);
        b.putLong(EXTRAS_TIMESTAMP, timestamp);
        b.putLong(EXTRAS_MESSAGE_ID, messageId);
        b.putLong(EXTRAS_THREAD_ID, threadId);
        b.putInt(EXTRAS_SIM_ID, simId);
        b.putBoolean(EXTRAS_PRIVATE, privateBox);
        return b;
    }

    /** Looks the sender up in the phone book again (the name may have changed since). */
    public void loadContactInfo() {
        Contact contact = Contact.get(address, true);
        if (contact != null) {
            displayName = contact.getName();
            if (contact.getContactId() > 0) {
                contactId = String.valueOf(contact.getContactId());
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getContactName() {
        return displayName != null ? displayName : address;
    }

    public String getContactId() {
        return contactId;
    }

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSortKey() {
        return timestamp;
    }

    public long getId() {
        return messageId;
    }

    public int getSimSlot() {
        return simId;
    }

    public int getSubscriptionId() {
        return simId;
    }

    /** Whether the message is the private box's (its store 1) rather than the phone's. */
    public boolean isPrivateBox() {
        return privateBox;
    }

    /**
     * Nothing stops a message here: processIncomingSms checks the blocker's list after this, and
     * notifies a blocked message as the blocker's "Notify when a message is blocked" says.
     */
    public boolean isBlocked() {
        return false;
    }

    public boolean hasMessageClass() {
        return messageClass != null && messageClass != SmsMessage.MessageClass.UNKNOWN;
    }

    public SmsMessage.MessageClass getMessageClass() {
        return messageClass;
    }

    public void setReminderInterval(int minutes) {
        reminderInterval = minutes;
    }

    public void setReminderCount(int count) {
        reminderCount = count;
    }

    public int getReminderInterval() {
        return reminderInterval;
    }

    public int getReminderCount() {
        return reminderCount;
    }

    /**
     * The conversation of the sender, created when it does not exist yet, in the store that holds
     * the message: the private box's for a private message, else the phone's.
     */
    public long getThreadId() {
        if (threadId <= 0 && address != null) {
            threadId = privateBox
                    ? Conversation.getOrCreateThreadId(context, Collections.singleton(address), 1)
                    : Telephony.Threads.getOrCreateThreadId(context, address);
        }
        return threadId;
    }

    /** The unsent draft of the sender's conversation, or "" when there is none. */
    public String getDraft() {
        Cursor c = context.getContentResolver().query(Telephony.Sms.Draft.CONTENT_URI,
                new String[] { "body" }, "thread_id=?",
                new String[] { String.valueOf(getThreadId()) }, null);
        String draft = "";
        if (c != null) {
            if (c.moveToFirst() && c.getString(0) != null) {
                draft = c.getString(0);
            }
            c.close();
        }
        return draft;
    }

    /** Replaces the conversation's draft with this text; empty text just removes the draft. */
    public void saveDraft(String text) {
        String[] thread = { String.valueOf(getThreadId()) };
        context.getContentResolver().delete(Telephony.Sms.Draft.CONTENT_URI, "thread_id=?", thread);
        if (text != null && text.trim().length() > 0) {
            ContentValues values = new ContentValues();
            values.put("thread_id", getThreadId());
            values.put("address", address);
            values.put("body", text);
            values.put("date", System.currentTimeMillis());
            values.put("type", Telephony.Sms.MESSAGE_TYPE_DRAFT);
            context.getContentResolver().insert(Telephony.Sms.Draft.CONTENT_URI, values);
        }
    }

    /**
     * Opens the sender's conversation in the app; a private message opens the private box
     * through its lock, as the drawer's Private box row does (lock type 0 the pattern, else the PIN).
     */
    public Intent getOpenIntent() {
        if (privateBox) {
            Intent lock = AppLockManager.getLockType(context) == 0
                    ? LockPatternActivity.compareIntent(context, LockType.PRIVATE_BOX)
                    : KeyguardPinActivity.compareIntent(context, LockType.PRIVATE_BOX);
            return lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://mms-sms/conversations/" + getThreadId()));
        intent.setPackage(context.getPackageName());
        // The compose screen takes the thread from this extra.
        intent.putExtra("thread_id", getThreadId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
