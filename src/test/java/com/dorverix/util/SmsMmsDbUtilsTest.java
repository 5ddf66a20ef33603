/*
 * Checks that SmsMmsDbUtils.processThreads moves one whole conversation from box 0 to box 1. The
 * conversation holds two SMS and one MMS with a sender and a picture part. The test fills the
 * providers through the ContentResolver and runs the move with a counting Progress. It then reads
 * the thread, its messages and the part's bytes back through SmsMmsDbManager with box index 1.
 */
package com.dorverix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorverix.MmsApp;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.provider.PhoneProviders;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsMmsDbUtilsTest {
    private MmsApp app;

    @Before
    public void setUp() {
        PhoneProviders.install();
        app = MmsApp.getInstance();
    }

    /**
     * Counts onItemDone calls; isCancelled stays false, so the move is never asked to stop early.
     */
    private static class Progress implements ProgressCallback {
        int done;
        boolean failed;

        public void onItemDone() {
            done++;
        }

        public void setTotal(int total) {
        }

        public void onProgress(int current, int max) {
        }

        public void onFailed() {
            failed = true;
        }

        public boolean isCancelled() {
            return false;
        }
    }

    /**
     * Joins the column's value from every remaining row with single spaces, then closes the
     * cursor; a cursor with no rows gives "".
     */
    private static String column(Cursor cursor, String name) {
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            out.append(cursor.getString(cursor.getColumnIndex(name))).append(' ');
        }
        cursor.close();
        return out.toString().trim();
    }

    @Test
    public void aThreadMovedToThePrivateBoxKeepsItsSmsAndMms() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues sms = new ContentValues();
        sms.put("address", "+1 650-555-0100");
        sms.put("body", "hello");
        sms.put("date", 1000L);
        resolver.insert(Uri.parse("content://sms/inbox"), sms);
        // Both SMS must land in one thread with the MMS, so this bare number and the formatted one
        // above must match as one recipient.
        sms.put("address", "6505550100");
        sms.put("body", "bye");
        sms.put("date", 3000L);
        resolver.insert(Uri.parse("content://sms/sent"), sms);
        long threadId = Conversation.getOrCreateThreadId(app, "6505550100", 0);
        ContentValues mms = new ContentValues();
        mms.put("thread_id", threadId);
        mms.put("sub", "photo");
        // MMS dates are in seconds, so 2 becomes 2000 ms and sorts between the SMS at 1000 and
        // 3000.
        mms.put("date", 2L);
        Uri message = Uri.parse("content://mms/" + resolver.insert(Uri.parse("content://mms/inbox"), mms).getLastPathSegment());
        ContentValues from = new ContentValues();
        from.put("address", "6505550100");
        from.put("type", 137);
        resolver.insert(Uri.withAppendedPath(message, "addr"), from);
        ContentValues part = new ContentValues();
        part.put("ct", "image/png");
        OutputStream out = resolver.openOutputStream(resolver.insert(Uri.withAppendedPath(message, "part"), part));
        out.write(new byte[] {7, 8, 9});
        out.close();

        Progress progress = new Progress();
        ArrayList moved = SmsMmsDbUtils.processThreads(app, new ArrayList(Arrays.asList(threadId)), 0, 1, progress);

        assertEquals(Arrays.asList(threadId), moved);
        // One onItemDone per message: two SMS plus one MMS gives 3.
        assertEquals(3, progress.done);
        // No conversation may remain in box 0.
        assertEquals("", column(resolver.query(Uri.parse("content://mms-sms/conversations"), null, null, null, null), "_id"));
        Cursor threads = SmsMmsDbManager.query2(app, Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null, null, 1);
        assertEquals("3", column(threads, "message_count"));
        long newThreadId = Conversation.getOrCreateThreadId(app, "6505550100", 1);
        // All three rows must pass read = 1 after the move. IFNULL takes the SMS body or the MMS
        // subject, ordered hello (1000), photo (2000), bye (3000).
        Cursor messages = SmsMmsDbManager.query2(app, Uri.parse("content://mms-sms/conversations/" + newThreadId),
                new String[] {"IFNULL(body, sub) AS text"}, "read = 1", null, "normalized_date", 1);
        assertEquals("hello photo bye", column(messages, "text"));
        InputStream in = SmsMmsDbManager.openInputStream2(app, Uri.parse("content://mms/part/1"), 1);
        byte[] data = new byte[4];
        // A 4-byte buffer proves the stream ends after the 3 written bytes: read returns 3 and the
        // last slot stays 0.
        assertEquals(3, in.read(data));
        in.close();
        assertArrayEquals(new byte[] {7, 8, 9, 0}, data);
    }
}
