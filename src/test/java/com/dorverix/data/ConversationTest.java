/*
 * Exercises Conversation's thread lookup, its cache and its deletion path against the installed
 * providers. setUp clears the blacklist and conversation caches and loads AddressLookup for
 * indexes 0 and 1, so every test starts from the same state. Work that finishes on the main looper
 * is awaited with waitFor, which idles the looper between checks and fails after five seconds. The
 * conversation cache and its loading flag are static and outlive a test, which the delete test
 * guards against.
 */
package com.dorverix.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.dorverix.MmsApp;
import com.dorverix.privatebox.UnreadCountCallback;
import com.dorverix.provider.PhoneProviders;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private MmsApp app;

    @Before
    public void setUp() {
        PhoneProviders.install();
        app = MmsApp.getInstance();
        BlacklistEntry.clearAll(app);
        Conversation.invalidateCache();
        AddressLookup.getInstance(0).load();
        AddressLookup.getInstance(1).load();
    }

    /**
     * Inserts an inbox SMS and returns the store-0 thread for its address; locked sets the row's
     * locked column to 1 or 0.
     */
    private long receive(String address, boolean locked) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", "from " + address);
        sms.put("date", System.currentTimeMillis());
        sms.put("locked", locked ? 1 : 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        return Conversation.getOrCreateThreadId(app, address, 0);
    }

    /**
     * Polls every 10 ms and idles the main looper each time, so callbacks posted there run before
     * the next check.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getOrCreateThreadIdGivesOneThreadPerAddressInItsStore() {
        long ann = Conversation.getOrCreateThreadId(app, "5550100", 1);
        // A dashed form of the same number must map to the same store-1 thread.
        assertEquals(ann, Conversation.getOrCreateThreadId(app, "555-0100", 1));
        assertNotEquals(ann, Conversation.getOrCreateThreadId(app, "5550111", 1));
        // A store-1 thread id is not found when store 0 is asked for it.
        assertNull(Conversation.get(app, ann, 0, true));
        assertEquals("5550100", Conversation.get(app, ann, 1, true).getRecipients().get(0).getNumber());
    }

    @Test
    public void theCachedConversationTurnsReadWhenItsThreadChanged() {
        long threadId = receive("5550100", false);
        Conversation conversation = Conversation.get(app, threadId, true);
        assertEquals("from 5550100", conversation.getSnippet());
        final int[] unread = {-1};
        conversation.setUpdateListener(new UnreadCountCallback() {
            public void onUnreadCountChanged(int count) {
                unread[0] = count;
            }
        });
        // Setting the listener reports the current unread count right away.
        assertEquals(1, unread[0]);

        ContentValues read = new ContentValues();
        read.put("read", 1);
        // Marks every SMS read directly in the provider, bypassing the conversation.
        app.getContentResolver().update(Uri.parse("content://sms"), read, null, null);
        conversation.refresh();
        // refresh alone keeps the cached count until the thread is marked changed.
        assertEquals(1, unread[0]);
        Conversation.markThreadChanged(threadId);
        conversation.refresh();
        // The recount after markThreadChanged is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unread[0]);
    }

    @Test
    public void aDeleteWithoutLockedMessagesKeepsTheirThreadAndTheCacheFollows() throws Exception {
        long plain = receive("5550100", false);
        long locked = receive("5550111", true);
        // Fills the cache first, so the deletion has cached entries to drop.
        Conversation.preload(app, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Conversation.isInitialized();
            }
        });
        final boolean[] deleted = {false};
        ResumeHandler handler = new ResumeHandler(0) {
            @Override
            protected void onDeleteComplete(int token, Object cookie, int result) {
                super.onDeleteComplete(token, cookie, result);
                Conversation.preload(app, 0);
                deleted[0] = true;
            }
        };
        // With false as the third argument, the test expects the thread holding a locked message
        // to be kept.
        Conversation.startDeleteThreads(handler, 1801, false, Arrays.asList(plain, locked));
        // Waits for the cache itself: a preload left running by an earlier test can clear the
        // loading flag that all preloads share before this one is done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return deleted[0] && !Conversation.isInitialized() && Conversation.get(app, plain, false) == null;
            }
        });
        assertNull(Conversation.get(app, plain, false));
        assertNotNull(Conversation.get(app, locked, false));
    }
}
