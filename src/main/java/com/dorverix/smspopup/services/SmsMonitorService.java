package com.dorverix.smspopup.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Telephony;

import com.dorverix.smspopup.util.ManageNotification;

/**
 * Watches the phone's SMS store while a new-message notification shows; once no message is left
 * unread (read here or in another app) it clears the notification and stops.
 */
public class SmsMonitorService extends Service {
    /** Changes handled and changes seen; equal while no change is being handled. */
    int previousState;
    int currentState;
    private SmsChangeObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        observer = new SmsChangeObserver(this, new Handler());
        getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, observer);
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void onContentChanged(SmsMonitorService service) {
        service.currentState++;
        Cursor c = service.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] { "_id" }, "read = 0", null, null);
        int unread = c == null ? 1 : c.getCount();
        if (c != null) {
            c.close();
        }
        service.previousState = service.currentState;
        if (unread == 0) {
            ManageNotification.clearAll(service);
            service.stopSelf();
        }
    }
}
