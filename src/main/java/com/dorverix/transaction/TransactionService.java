package com.dorverix.transaction;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.dorverix.mms.GenericPdu;
import com.dorverix.mms.MmsException;
import com.dorverix.mms.NotificationInd;
import com.dorverix.mms.PduPersister;

/**
 * Runs a transaction asked for by extras "uri" and "type" (1: retrieve the notified message at
 * that uri of the phone's store), through the platform's download.
 */
public class TransactionService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("type", -1) == 1) {
            Uri message = Uri.parse(intent.getStringExtra("uri"));
            try {
                GenericPdu pdu = PduPersister.getPduPersister(0).load(message);
                if (pdu instanceof NotificationInd) {
                    String location = new String(((NotificationInd) pdu).getContentLocation());
                    PushReceiver.handlePush(this, 0, location, message);
                }
            } catch (MmsException e) {
                Log.e("Mms", "Cannot retrieve " + message, e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
