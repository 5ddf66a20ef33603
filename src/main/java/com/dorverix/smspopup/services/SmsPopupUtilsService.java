/*
 * Sends a quick reply from the pop-up and records it. onHandleIntent rebuilds the answered message
 * as a ContactItem from the intent's extras, reads the reply text and SIM slot, and passes them to
 * send. send picks an SmsManager through managerForSlot, sends, writes a copy to the sent box,
 * stores an empty draft for the thread, marks the message read and clears notifications. The wake
 * lock taken when the intent was started with startWakefulService is released in every case, even
 * when the intent is skipped or sending throws.
 */
package com.dorverix.smspopup.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dorverix.data.Conversation;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.smspopup.util.ManageNotification;

import java.util.ArrayList;

/**
 * Sends a quick reply (action ACTION_QUICKREPLY; the message it answers as ContactItem extras,
 * the text and the SIM slot as extras), keeps a copy in the sent box, marks the answered message
 * read and clears its notification.
 */
public class SmsPopupUtilsService extends IntentService {
    public static final String ACTION_QUICKREPLY = "com.dorverix.smspopup.ACTION_QUICKREPLY";
    public static final String EXTRAS_QUICKREPLY = "com.dorverix.smspopup.EXTRAS_QUICKREPLY";
    public static final String EXTRAS_SLOT_ID = "com.dorverix.smspopup.EXTRAS_SLOT_ID";

    public SmsPopupUtilsService() {
        super("SmsPopupUtilsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The finally releases the wake lock for this intent whatever happens above; without it
        // the lock would stay held after a skipped intent or an exception.
        try {
            if (intent != null && ACTION_QUICKREPLY.equals(intent.getAction())
                    && intent.getExtras() != null) {
                ContactItem message = new ContactItem(getApplicationContext(), intent.getExtras());
                String text = intent.getStringExtra(EXTRAS_QUICKREPLY);
                // Empty text or a message without an address sends nothing, and the finally still
                // releases the wake lock.
                if (text != null && text.length() > 0 && message.getAddress() != null) {
                    send(message, text, intent.getIntExtra(EXTRAS_SLOT_ID, -1));
                }
            }
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void send(ContactItem message, String text, int slot) {
        SmsManager manager = managerForSlot(slot);
        // calculateLength's first element is the number of SMS parts the text needs. Above one,
        // the text is split with divideMessage and sent as a multipart message so the parts are
        // joined on arrival.
        if (SmsMessage.calculateLength(text, false)[0] > 1) {
            ArrayList<String> parts = manager.divideMessage(text);
            manager.sendMultipartTextMessage(message.getAddress(), null, parts, null, null);
        } else {
            manager.sendTextMessage(message.getAddress(), null, text, null, null);
        }

        // The sent copy gets read = 1 so it never counts as unread, and thread_id puts it into the
        // answered message's conversation.
        ContentValues values = new ContentValues();
        values.put("address", message.getAddress());
        values.put("body", text);
        values.put("date", System.currentTimeMillis());
        values.put("read", 1);
        values.put("thread_id", message.getThreadId());
        getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, values);
        Conversation.markThreadChanged(message.getThreadId());
        // The reply has gone out, so the thread's draft is replaced with an empty one.
        message.saveDraft("");

        AvatarImageLoader.markRead(this, message.getId());
        // clearAll is called with no message, so it is not limited to the answered one.
        ManageNotification.clearAll(this);
    }

    /** The SmsManager of the SIM in this slot; the default one when the slot is unknown. */
    private SmsManager managerForSlot(int slot) {
        // Per-SIM managers are used only from API 22 on and for a known slot. Slot -1 (as
        // handleDialogClick passes) or an older API gives the default SmsManager; slot 1 on API 23
        // with a SIM in slot 1 gives that SIM's manager.
        if (slot >= 0 && Build.VERSION.SDK_INT >= 22) {
            SubscriptionManager sm = (SubscriptionManager) getSystemService(
                    TELEPHONY_SUBSCRIPTION_SERVICE);
            // A missing subscription service or an empty slot also falls through to the default
            // manager.
            SubscriptionInfo info = sm == null ? null
                    : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (info != null) {
                return SmsManager.getSmsManagerForSubscriptionId(info.getSubscriptionId());
            }
        }
        return SmsManager.getDefault();
    }
}
