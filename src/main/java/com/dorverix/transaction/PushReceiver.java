/*
 * Takes two broadcasts: the platform's MMS WAP push and the ACTION_DOWNLOADED result that
 * handlePush asks for. A push is parsed, stored as an unread, not-started notification in the
 * inbox of store 0, and, with auto download on, handed to handlePush. handlePush marks the
 * transaction as downloading in the ConnectivityHelper singleton and has the platform write the
 * message to cache/mms/<id>.pdu. The result broadcast reads that file back through storeRetrieved,
 * which replaces the notification with the retrieved message. A failed result marks the
 * transaction as a transient failure instead.
 */
package com.dorverix.transaction;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.util.Log;

import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.mms.GenericPdu;
import com.dorverix.mms.MmsException;
import com.dorverix.mms.PduParser;
import com.dorverix.mms.PduPersister;
import com.dorverix.util.AutoDeleteStrategy;
import com.dorverix.util.ConnectivityHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Receives the WAP push of a multimedia message (an m-notification-ind), keeps it in the inbox of
 * the phone's store and has it downloaded by the platform when the retrieval settings allow;
 * also receives the end of a download.
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * The extras carry the notification's uri, the store number and the PDU file's path.
     */
    static final String ACTION_DOWNLOADED = "com.dorverix.transaction.MMS_DOWNLOADED";
    /** Download states (st): not started, downloading, failed for now. */
    static final int STATE_UNSTARTED = 0x80, STATE_DOWNLOADING = 0x81, STATE_TRANSIENT_FAILURE = 0x82;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_DOWNLOADED.equals(intent.getAction())) {
            Uri message = Uri.parse(intent.getStringExtra("uri"));
            int store = intent.getIntExtra("store", 0);
            File file = new File(intent.getStringExtra("file"));
            // storeRetrieved runs only when the platform reported RESULT_OK, because the ||
            // short-circuits.
            if (getResultCode() != Activity.RESULT_OK || !storeRetrieved(context, store, message, file)) {
                // The notification stays stored, so it can be fetched again.
                ConnectivityHelper.getInstance().enqueueTransaction(message, STATE_TRANSIENT_FAILURE, store);
            }
            // The PDU file is removed after success and after failure alike.
            file.delete();
            return;
        }
        if (!"application/vnd.wap.mms-message".equals(intent.getType())) {
            return;
        }
        // The "data" extra holds the raw encoded PDU.
        GenericPdu pdu = PduParser.parse(intent.getByteArrayExtra("data"));
        // Type 130 is an m-notification-ind; any other type, or bytes that fail to parse, are
        // dropped.
        if (pdu == null || pdu.getMessageType() != 130) {
            Log.w("Mms", "Invalid or unsupported WAP push");
            return;
        }
        ContentValues headers = pdu.getHeaders();
        headers.put("msg_box", 1);
        headers.put("read", 0);
        // st stays STATE_UNSTARTED until handlePush moves it to downloading.
        headers.put("st", STATE_UNSTARTED);
        if (!headers.containsKey("date")) {
            // Dates in the MMS table are in seconds, hence the division by 1000.
            headers.put("date", System.currentTimeMillis() / 1000);
        }
        try {
            Uri message = PduPersister.getPduPersister(0).persist(pdu, Uri.parse("content://mms/inbox"));
            Uri id = ContentUris.withAppendedId(Uri.parse("content://mms"), ContentUris.parseId(message));
            // With auto download off, the notification waits; TransactionService type 1 can start
            // it later.
            if (ConnectivityHelper.getInstance().isAutoDownload()) {
                handlePush(context, 0, headers.getAsString("ct_l"), id);
            }
        } catch (MmsException e) {
            Log.e("Mms", "Failed to store a WAP push", e);
        }
    }

    /** Puts the downloaded message (an m-retrieve-conf) in the inbox in place of its notification. */
    private static boolean storeRetrieved(Context context, int store, Uri notification, File file) {
        // The whole file is read into memory, sized by its length cast to int.
        byte[] data = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
        GenericPdu pdu = PduParser.parse(data);
        if (pdu == null || pdu.getMessageType() != 132) {
            return false;
        }
        ContentValues headers = pdu.getHeaders();
        headers.put("msg_box", 1);
        headers.put("read", 0);
        if (!headers.containsKey("date")) {
            headers.put("date", System.currentTimeMillis() / 1000);
        }
        Uri message;
        try {
            // The message is persisted in the store the download was requested for, not always
            // store 0.
            message = PduPersister.getPduPersister(store).persist(pdu, Uri.parse("content://mms/inbox"));
        } catch (MmsException e) {
            Log.e("Mms", "Failed to store a downloaded message", e);
            return false;
        }
        // The notification is deleted only after the retrieved message is persisted, so a failed
        // store keeps it for a retry.
        SmsMmsDbManager.delete2(context, notification, null, null, store);
        com.dorverix.mms.PduCache.getInstance(store).purge(notification);
        Cursor thread = SmsMmsDbManager.query2(context, message, new String[] {"thread_id"}, null, null, null, store);
        if (thread != null) {
            if (thread.moveToFirst()) {
                Conversation.markThreadChanged(thread.getLong(0));
                AutoDeleteStrategy.getMmsInstance().deleteIfEnabled(context.getApplicationContext(), thread.getLong(0), store);
            }
            thread.close();
        }
        return true;
    }

    /**
     * Asks the platform to download the message at a content location into a file of ours; the
     * outcome comes back as ACTION_DOWNLOADED.
     */
    public static void handlePush(Context context, int store, String location, Uri message) {
        ConnectivityHelper.getInstance().enqueueTransaction(message, STATE_DOWNLOADING, store);
        File file = new File(new File(context.getCacheDir(), "mms"), ContentUris.parseId(message) + ".pdu");
        file.getParentFile().mkdirs();
        // The platform writes the download through this FileProvider content uri, because it
        // cannot open our cache path directly.
        Uri content = FileProvider.getUriForFile(context, "com.dorverix.mmsfiles", file);
        Intent result = new Intent(ACTION_DOWNLOADED, null, context, PushReceiver.class)
                .putExtra("uri", message.toString())
                .putExtra("store", store)
                .putExtra("file", file.getPath());
        // The result intents share action and component and carry no data, so the message id as
        // request code keeps one PendingIntent per message. FLAG_UPDATE_CURRENT replaces its
        // extras.
        PendingIntent downloaded = PendingIntent.getBroadcast(context, (int) ContentUris.parseId(message), result,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        SmsManager.getDefault().downloadMultimediaMessage(context, location, content, null, downloaded);
    }
}
