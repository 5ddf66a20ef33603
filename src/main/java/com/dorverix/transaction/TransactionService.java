/*
 * Runs MMS work for the phone's store and for the private box. A start with type 1 loads the
 * stored notification from store 0 and passes its content location to PushReceiver.handlePush, so
 * that download's result arrives at PushReceiver. sendMms loads a stored m-send-req, points its
 * parts at the store's data and composes it into a cache file. It then passes that file to the
 * platform through FileProvider and routes the send result to SmsSentReceiver.
 */
package com.dorverix.transaction;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.util.Log;

import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.mms.GenericPdu;
import com.dorverix.mms.MmsException;
import com.dorverix.mms.NotificationInd;
import com.dorverix.mms.PduPersister;
import com.dorverix.smspopup.receiver.SmsSentReceiver;
import com.dorverix.smspopup.util.MessageFolderMover;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs a transaction asked for by extras "uri" and "type" (1: retrieve the notified message at
 * that uri of the phone's store), through the platform's download; sendMms sends one.
 */
public class TransactionService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any type other than 1 does no work; the start is still stopped below.
        if (intent != null && intent.getIntExtra("type", -1) == 1) {
            Uri message = Uri.parse(intent.getStringExtra("uri"));
            try {
                GenericPdu pdu = PduPersister.getPduPersister(0).load(message);
                if (pdu instanceof NotificationInd) {
                    // The content location bytes are decoded with the platform's default charset.
                    String location = new String(((NotificationInd) pdu).getContentLocation());
                    PushReceiver.handlePush(this, 0, location, message);
                }
            } catch (MmsException e) {
                Log.e("Mms", "Cannot retrieve " + message, e);
            }
        }
        // stopSelf(startId) stops the service only when no later start has arrived.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Sends message (content://mms/<id>, in the outbox of store): its PDU, composed into a file of
     * ours, goes to the platform; the result comes back as "com.android.mms.transaction.MESSAGE_SENT"
     * with the message's uri (and "file", the PDU's file), which moves it to sent or failed. One
     * that can't be composed fails at once.
     */
    public static void sendMms(Context context, int store, Uri message) {
        // stored is the store's own form of the uri; the result intent and the failure move use
        // it, while the store's persister loads from message.
        Uri stored = SmsMmsDbManager.resolveUri(message, store);
        try {
            com.google.android.mms.pdu_alt.GenericPdu pdu = PduPersister.getPduPersister(store).loadPdu(message);
            if (!(pdu instanceof SendReq)) {
                throw new MmsException("Not an m-send-req: " + message);
            }
            PduBody body = ((SendReq) pdu).getBody();
            for (int i = 0; body != null && i < body.getPartsNum(); i++) {
                PduPart part = body.getPart(i);
                // Part data uris are rewritten into the store's form, so the composer reads each
                // part from the right store.
                if (part.getDataUri() != null) {
                    part.setDataUri(SmsMmsDbManager.resolveUri(part.getDataUri(), store));
                }
            }
            // make() returns null when the PDU cannot be encoded.
            byte[] data = new PduComposer(context, pdu).make();
            if (data == null) {
                throw new MmsException("Cannot compose " + message);
            }
            // Store and id are both in the name, so equal ids in the two stores get separate
            // files. The "send-" prefix keeps these apart from PushReceiver's <id>.pdu downloads
            // in the same folder.
            File file = new File(new File(context.getCacheDir(), "mms"),
                    "send-" + store + "-" + ContentUris.parseId(message) + ".pdu");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            Uri content = FileProvider.getUriForFile(context, "com.dorverix.mmsfiles", file);
            Intent result = new Intent("com.android.mms.transaction.MESSAGE_SENT", stored, context,
                    SmsSentReceiver.class)
                    .putExtra("file", file.getPath());
            // The data uri differs per message, so request code 0 still yields a separate
            // PendingIntent for each message.
            PendingIntent sent = PendingIntent.getBroadcast(context, 0, result, PendingIntent.FLAG_IMMUTABLE);
            // The SmsManager is chosen the same way as in SmsReceiver.send: the default SMS
            // subscription when one is set.
            int subscription = SmsManager.getDefaultSmsSubscriptionId();
            SmsManager manager = subscription == -1 ? SmsManager.getDefault()
                    : SmsManager.getSmsManagerForSubscriptionId(subscription);
            manager.sendMultimediaMessage(context, content, null, null, sent);
        } catch (MmsException | IOException e) {
            Log.e("Mms", "Cannot send " + message, e);
            // Folder 5 marks the message as failed.
            MessageFolderMover.moveToFolder(context, stored, 5);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }
}
