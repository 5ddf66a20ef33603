/*
 * Covers moving one conversation's SMS between box 0, the phone's store, and box 1, the private
 * store, with Robolectric and the fake providers that PhoneProviders installs. Each test inserts a
 * message, starts a move whose work ends through the shared callback, and waits on waitDone before
 * it reads the two boxes through bodies. The done flag is the only state shared between callback
 * and tests, so each move must be followed by exactly one waitDone before the next move starts.
 */
package com.dorverix.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.dorverix.data.BlacklistEntry;
import com.dorverix.data.Conversation;
import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.util.MessageUtils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveToPrivateBoxTaskTest {
    private Activity activity;
    /**
     * Set by the callback and cleared by waitDone, so each wait sees only the move started just
     * before it.
     */
    private boolean done;
    private final PrivateBoxCallback callback = new PrivateBoxCallback() {
        public void onDone() {
            done = true;
        }
    };

    @Before
    public void setUp() {
        PhoneProviders.install();
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s in all, idling the main looper each round so
     * callbacks posted there run and can set done.
     */
    private void waitDone() throws InterruptedException {
        for (int i = 0; i < 500 && !done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done);
        // Reset so a second move in the same test has to report again before its wait passes.
        done = false;
    }

    /**
     * Gives the bodies stored in the given box, oldest first by date, joined by single spaces; an
     * empty box gives "".
     */
    private String bodies(int box) {
        Cursor cursor = SmsMmsDbManager.query2(activity, Uri.parse("content://sms"), new String[] {"body"},
                null, null, "date", box);
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) {
            out.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        return out.toString().trim();
    }

    @Test
    public void aThreadMovedInLeavesThePhoneAndItsSenderBecomesPrivateThenMovesBack() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("address", "5550100");
        sms.put("body", "hello");
        sms.put("date", 1000L);
        activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        // Looks up the thread the insert above filed the message under, so the move acts on that
        // conversation.
        long threadId = Conversation.getOrCreateThreadId(activity, "5550100", 0);

        MessageUtils.moveThreadToPrivateBox(activity, threadId, 0, callback);
        waitDone();
        assertEquals("", bodies(0));
        assertEquals("hello", bodies(1));
        // Moving a thread in also registers its sender as a private contact.
        assertTrue(PrivateBoxChecker.isExistPhone("5550100"));

        // One entry per contact, with the number given twice; running the task with false over it
        // brings the messages back to box 0 and drops the contact.
        ArrayList contacts = new ArrayList();
        contacts.add(new BlacklistEntry("5550100", "5550100"));
        new MoveToPrivateBoxTask(activity, contacts, false, callback).execute();
        waitDone();
        assertEquals("hello", bodies(0));
        assertEquals("", bodies(1));
        assertFalse(PrivateBoxChecker.isExistPhone("5550100"));
    }

    /** A failed MMS (box 5) last in the thread is skipped; the thread's SMS still moves in. */
    @Test
    public void aThreadEndingInAFailedMmsStillMovesIn() throws Exception {
        ContentValues sms = new ContentValues();
        sms.put("address", "5550100");
        sms.put("body", "hello");
        sms.put("date", 1000L);
        activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        long threadId = Conversation.getOrCreateThreadId(activity, "5550100", 0);
        // The MMS has no address and joins the thread only through thread_id.
        ContentValues mms = new ContentValues();
        mms.put("thread_id", threadId);
        mms.put("msg_box", 5);
        // MMS dates count seconds, so 2 is 2000 ms and sorts after the SMS at 1000 ms, leaving the
        // failed MMS last in the thread.
        mms.put("date", 2L);
        activity.getContentResolver().insert(Uri.parse("content://mms"), mms);

        MessageUtils.moveThreadToPrivateBox(activity, threadId, 0, callback);
        waitDone();
        assertEquals("", bodies(0));
        assertEquals("hello", bodies(1));
    }
}
