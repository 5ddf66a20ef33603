/*
 * Checks MessagingNotification against the providers that PhoneProviders installs. An unread SMS
 * inserted straight into the inbox raises nothing on init. Once a second message is received
 * through SmsReceiverServiceTest.receive, updateNotification posts a notification with a count of
 * 2. Marking every inbox row read makes the next update leave no notification.
 */
package com.dorverix.transaction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.services.SmsReceiverServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingNotificationTest {

    /** An update raises no notification that no received message posted, and ends the one on show once all is read. */
    @Test
    public void anUpdateRaisesNoNotificationAndEndsTheOneOnShowWhenAllIsRead() throws Exception {
        PhoneProviders.install();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("address", "5550100");
        values.put("body", "see you at noon");
        values.put("read", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // init alone posts nothing, even with an unread message already stored.
        MessagingNotification.init(app, 0);
        assertEquals(0, shadowOf(nm).size());

        SmsReceiverServiceTest.receive("5550111", "on my way");
        MessagingNotification.updateNotification(app, -2L, false, 0);
        // The count is 2 because the row inserted by hand and the received one are both unread.
        assertEquals(2, shadowOf(nm).getAllNotifications().get(0).number);
        values.clear();
        values.put("read", 1);
        // A null selection marks every inbox row read.
        app.getContentResolver().update(Uri.parse("content://sms/inbox"), values, null, null);
        MessagingNotification.updateNotification(app, -2L, false, 0);
        assertEquals(0, shadowOf(nm).size());
    }
}
