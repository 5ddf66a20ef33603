/*
 * Checks the toast shown by MessageToastTask for an MMS. A message row with a subject and content
 * location, plus a sender address row, must yield a failure text naming both the subject and the
 * sender. An id with no row must show no toast at all.
 */
package com.dorverix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.dorverix.provider.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageToastTaskTest {

    @Before
    public void setUp() {
        PhoneProviders.install();
    }

    @Test
    public void aFailedDownloadIsToldWithSubjectAndSenderAndAMissingMessageWithNothing() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("m_type", 130);
        values.put("sub", "Photos");
        values.put("ct_l", "http://127.0.0.1/mms/1");
        // The id parsed from the insert result builds the message URI used both for the addr row
        // and for the task.
        long id = ContentUris.parseId(resolver.insert(Uri.parse("content://mms/inbox"), values));
        Uri message = ContentUris.withAppendedId(Uri.parse("content://mms"), id);
        values.clear();
        values.put("address", "5550100");
        values.put("type", 137);
        // The sender goes into the message's addr sub-path, and only that row holds the number the
        // toast is expected to show.
        resolver.insert(Uri.withAppendedPath(message, "addr"), values);

        new MessageToastTask(ConnectivityHelper.getInstance(), message, 0).run();
        assertEquals("Couldn't download Photos from 5550100.", ShadowToast.getTextOfLatestToast());

        // Reset clears the earlier toast, so the null check below sees only what the second task
        // shows.
        ShadowToast.reset();
        // id + 1 names a row that was never inserted.
        new MessageToastTask(ConnectivityHelper.getInstance(), ContentUris.withAppendedId(Uri.parse("content://mms"), id + 1), 0).run();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
