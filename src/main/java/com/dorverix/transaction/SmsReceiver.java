package com.dorverix.transaction;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.smspopup.receiver.SmsSentReceiver;
import com.dorverix.util.MessageUtils;

import java.util.ArrayList;

/**
 * On "com.dorverix.transaction.SEND_MESSAGE" sends the queued text messages (type 6) of both
 * stores, on the SIM given as "sim_id" (-1: the phone's default). Each goes to the outbox first;
 * its send result comes back as "com.android.mms.transaction.MESSAGE_SENT" with the message's
 * uri, which moves it to sent, queued or failed. One stored with a pending status (32: a delivery
 * report was asked for) asks the network for the report, which comes back here as
 * "com.dorverix.transaction.MESSAGE_STATUS" and is stored as the message's status.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static final Uri SMS = Uri.parse("content://sms");

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.dorverix.transaction.MESSAGE_STATUS".equals(intent.getAction())) {
            SmsMessage report = SmsMessage.createFromPdu(intent.getByteArrayExtra("pdu"),
                    intent.getStringExtra("format"));
            ContentValues values = new ContentValues(1);
            values.put("status", report.getStatus());
            context.getContentResolver().update(intent.getData(), values, null, null);
            return;
        }
        if (!"com.dorverix.transaction.SEND_MESSAGE".equals(intent.getAction())) {
            return;
        }
        final int simId = intent.getIntExtra("sim_id", -1);
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendQueued(context, 0, simId);
                    sendQueued(context, 1, simId);
                } finally {
                    result.finish();
                }
            }
        }, "SendQueuedSms").start();
    }

    static void sendQueued(Context context, int store, int simId) {
        Cursor cursor = SmsMmsDbManager.query2(context, SMS, new String[] {"_id", "address", "body", "status", "thread_id"},
                "type = 6", null, "date ASC", store);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Uri message = ContentUris.withAppendedId(SMS, cursor.getLong(0));
                ContentValues outbox = new ContentValues(1);
                outbox.put("type", 4);
                SmsMmsDbManager.update2(context, message, outbox, null, null, store);
                Conversation.markThreadChanged(cursor.getLong(4));
                send(context, SmsMmsDbManager.resolveUri(message, store), cursor.getString(1),
                        cursor.getString(2), simId, cursor.getInt(3) == 32);
            }
        } finally {
            cursor.close();
        }
    }

    private static void send(Context context, Uri message, String address, String body, int simId,
            boolean deliveryReport) {
        // The default manager asks the phone for its SMS subscription on each call; the default
        // SMS subscription, when one is set, names it directly.
        int subscription = SmsManager.getDefaultSmsSubscriptionId();
        SmsManager manager = subscription == -1 ? SmsManager.getDefault()
                : SmsManager.getSmsManagerForSubscriptionId(subscription);
        ArrayList<String> parts = manager.divideMessage(body == null ? "" : body);
        ArrayList<PendingIntent> sent = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> delivery = deliveryReport ? new ArrayList<PendingIntent>() : null;
        Intent result = new Intent("com.android.mms.transaction.MESSAGE_SENT", message, context,
                SmsSentReceiver.class);
        Intent status = new Intent("com.dorverix.transaction.MESSAGE_STATUS", message, context,
                SmsReceiver.class);
        for (int i = 0; i < parts.size(); i++) {
            // Only the last part reports, so the message moves once, when all of it went out.
            sent.add(i < parts.size() - 1 ? null
                    : PendingIntent.getBroadcast(context, 0, result, PendingIntent.FLAG_IMMUTABLE));
            if (delivery != null) {
                // The platform fills the report (extras "pdu" and "format") in.
                delivery.add(i < parts.size() - 1 ? null
                        : PendingIntent.getBroadcast(context, 0, status, PendingIntent.FLAG_MUTABLE));
            }
        }
        if (simId == -1) {
            manager.sendMultipartTextMessage(address, null, parts, sent, delivery);
        } else {
            MessageUtils.sendMultipartMessage(context, address, null, parts, delivery, sent, -1, simId);
        }
    }
}
