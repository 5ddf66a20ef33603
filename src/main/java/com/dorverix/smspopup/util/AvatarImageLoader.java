package com.dorverix.smspopup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.smspopup.provider.ContactItem;
import java.io.InputStream;

/**
 * Helpers of the pop-up screens: platform checks and unit conversion.
 */
public final class AvatarImageLoader {

    private AvatarImageLoader() {
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The parts of a received SMS from its "pdus" extra (before KitKat's platform helper). */
    public static SmsMessage[] getMessagesFromPdus(Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
        }
        return messages;
    }

    /** Orders two states (as Integer.compare); 0 when equal. */
    public static int compare(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * The newest unread multimedia message of a store (0 phone, 1 private box) as an incoming
     * message, null when there is none yet.
     */
    public static ContactItem loadContactItem(Context context, int dbSrc) {
        Cursor c = SmsMmsDbManager.query2(context, Uri.parse("content://mms/inbox"),
                new String[] { "_id", "date", "thread_id", "sub" }, "read = 0", null, "date DESC", dbSrc);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            String address = null;
            Cursor addr = SmsMmsDbManager.query2(context, Uri.parse("content://mms/" + c.getLong(0) + "/addr"),
                    new String[] { "address" }, "type = 137", null, null, dbSrc);
            if (addr != null) {
                if (addr.moveToFirst()) {
                    address = addr.getString(0);
                }
                addr.close();
            }
            Bundle b = new Bundle();
            b.putString("com.dorverix.smspopup.EXTRAS_FROM_ADDRESS", address);
            com.dorverix.data.Contact contact = address == null ? null : com.dorverix.data.Contact.get(address, true);
            b.putString("com.dorverix.smspopup.EXTRAS_CONTACT_NAME", contact != null ? contact.getName() : address);
            if (contact != null && contact.getContactId() > 0) {
                b.putString("com.dorverix.smspopup.EXTRAS_CONTACT_ID", String.valueOf(contact.getContactId()));
            }
            b.putString("com.dorverix.smspopup.EXTRAS_MESSAGE_BODY", c.getString(3) == null ? "" : c.getString(3));
            b.putLong("com.dorverix.smspopup.EXTRAS_TIMESTAMP", c.getLong(1) * 1000);
            b.putLong("com.dorverix.smspopup.EXTRAS_THREAD_ID", c.getLong(2));
            b.putBoolean("com.dorverix.smspopup.EXTRAS_PRIVATE", dbSrc == 1);
            return new ContactItem(context, b);
        } finally {
            c.close();
        }
    }

    /**
     * The newest unread message of the phone's store (an SMS, or the newest MMS) whose sender is
     * this contact (null: a sender who is no contact); null when there is none.
     */
    public static ContactItem loadUnreadFrom(Context context, String contactId) {
        ContactItem mms = loadContactItem(context, 0);
        if (mms != null && !TextUtils.equals(mms.getContactId(), contactId)) {
            mms = null;
        }
        Cursor c = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] { "_id", "address", "body", "date", "thread_id" }, "read = 0", null, "date DESC");
        if (c == null) {
            return mms;
        }
        try {
            while (c.moveToNext() && (mms == null || c.getLong(3) > mms.getTimestamp())) {
                ContactItem item = smsItem(context, c, 0);
                if (TextUtils.equals(item.getContactId(), contactId)) {
                    return item;
                }
            }
        } finally {
            c.close();
        }
        return mms;
    }

    /**
     * The received SMS at the cursor's row (columns _id, address, body, date, thread_id) of store
     * dbSrc (0 phone, 1 private box), its sender looked up in the phone book.
     */
    public static ContactItem smsItem(Context context, Cursor c, int dbSrc) {
        Bundle b = new Bundle();
        b.putLong("com.dorverix.smspopup.EXTRAS_MESSAGE_ID", c.getLong(0));
        b.putString("com.dorverix.smspopup.EXTRAS_FROM_ADDRESS", c.getString(1));
        b.putString("com.dorverix.smspopup.EXTRAS_MESSAGE_BODY", c.getString(2));
        b.putLong("com.dorverix.smspopup.EXTRAS_TIMESTAMP", c.getLong(3));
        b.putLong("com.dorverix.smspopup.EXTRAS_THREAD_ID", c.getLong(4));
        b.putBoolean("com.dorverix.smspopup.EXTRAS_PRIVATE", dbSrc == 1);
        ContactItem item = new ContactItem(context, b);
        item.loadContactInfo();
        return item;
    }

    /** Action bars (and their menu items) exist from Honeycomb on. */
    public static boolean hasActionBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** The intent that opens the thread with this address in store box (0 phone, 1 private box). */
    public static android.content.Intent buildConversationIntent(Context context, String address, int box) {
        long threadId = com.dorverix.data.Conversation.getOrCreateThreadId(context, address, box);
        return com.dorverix.ui.ComposeMessageActivity.createComposeIntent(context, threadId, box);
    }

    /** Marks one stored SMS as read and seen. */
    public static void markRead(Context context, long messageId) {
        if (messageId <= 0) {
            return;
        }
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        context.getContentResolver().update(
                android.content.ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId),
                values, null, null);
    }

    public static int dipToPixels(Resources res, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                res.getDisplayMetrics());
    }

    /** Opens the app's conversation list (data may name a conversation), in a new task. */
    public static Intent getLaunchIntent(Context context, Uri data, int dbSrc) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(context, "com.dorverix.ui.MainActivity");
        intent.setData(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** The photo of a contact (a ContactsContract.Contacts uri), or null when it has none. */
    public static Bitmap load(Context context, Uri contactUri) {
        if (contactUri == null) {
            return null;
        }
        return decode(ContactsContract.Contacts.openContactPhotoInputStream(
                context.getContentResolver(), contactUri));
    }

    /** The picture behind a photo uri, or null when it cannot be read. */
    public static Bitmap loadContactPhoto(Context context, Uri photoUri) {
        if (photoUri == null) {
            return null;
        }
        try {
            return decode(context.getContentResolver().openInputStream(photoUri));
        } catch (java.io.IOException | SecurityException e) {
            return null;
        }
    }

    private static Bitmap decode(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
