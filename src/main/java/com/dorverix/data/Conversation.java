package com.dorverix.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorverix.privatebox.UnreadCountCallback;
import com.dorverix.util.MessageThreads;
import com.dorverix.util.SmsAsyncQueryHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A thread of a message store (0 the phone's, 1 the private box) and the cache of them, one per
 * store, over the threads provider. Conversations are cached by thread id; a thread marked changed
 * is read again on its next get or refresh.
 */
public class Conversation {

    /** All threads, one row each. */
    public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/conversations?simple=true");
    /** Column 3 holds the space-separated recipient ids. */
    public static final String[] CONVERSATION_PROJECTION = {
            "_id", "date", "message_count", "recipient_ids", "snippet", "read", "has_attachment" };
    private static final int DATE = 1;
    private static final int MESSAGE_COUNT = 2;
    private static final int RECIPIENT_IDS = 3;
    private static final int SNIPPET = 4;
    private static final int READ = 5;
    private static final int HAS_ATTACHMENT = 6;

    private static final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations");
    private static final Uri LOCKED_URI = Uri.parse("content://mms-sms/locked");
    private static final Uri THREAD_ID_URI = Uri.parse("content://mms-sms/threadID");

    /** Held while a delete starts and while it is waited for; notified when it completes. */
    public static final Object lock = new Object();
    private static boolean deleting;
    private static volatile boolean loading;
    private static final HashMap<Long, Conversation>[] caches = new HashMap[] {
            new HashMap<Long, Conversation>(), new HashMap<Long, Conversation>() };

    private final Context context;
    private final int sim;
    private final long threadId;
    private BlacklistEntryList recipients = new BlacklistEntryList();
    private long date;
    private long messageCount;
    private String snippet;
    private boolean hasUnread;
    private boolean hasAttachment;
    private boolean checked;
    private boolean changed;
    private UnreadCountCallback updateListener;

    private Conversation(Context context, int sim, long threadId) {
        this.context = context.getApplicationContext();
        this.sim = sim;
        this.threadId = threadId;
    }

    /** True while preload is filling a cache; contacts are better not invalidated then. */
    public static boolean isInitialized() {
        return loading;
    }

    /** Whether threads are being deleted; the caller holds lock. */
    public static void updateState(boolean deletingThreads) {
        deleting = deletingThreads;
    }

    public static Conversation get(Context context, long threadId, boolean allowQuery) {
        return get(context, threadId, 0, allowQuery);
    }

    /**
     * The cached thread of a store, read from the provider when not cached or marked changed.
     * allowQuery lets the recipients' contact lookups block. Null when the thread does not exist.
     */
    public static Conversation get(Context context, long threadId, int sim, boolean allowQuery) {
        if (threadId <= 0) {
            return null;
        }
        Conversation conversation;
        synchronized (caches) {
            conversation = caches[sim].get(threadId);
        }
        if (conversation != null && !conversation.isChanged()) {
            return conversation;
        }
        Cursor cursor = SmsMmsDbManager.query2(context, CONTENT_URI, CONVERSATION_PROJECTION, "_id = ?",
                new String[] { Long.toString(threadId) }, null, sim);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                synchronized (caches) {
                    caches[sim].remove(threadId);
                }
                return null;
            }
            if (conversation == null) {
                conversation = new Conversation(context, sim, threadId);
            }
            conversation.fill(cursor, allowQuery);
            synchronized (caches) {
                caches[sim].put(threadId, conversation);
            }
            return conversation;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The thread at the cursor's row, a row of CONVERSATION_PROJECTION, taken into the cache of
     * the store the cursor came from ("dbSrc", store 0 without it). Null when there is no row.
     */
    public static Conversation from(Context context, Cursor cursor) {
        if (cursor == null || cursor.getPosition() < 0 || cursor.isAfterLast()) {
            return null;
        }
        int sourceColumn = cursor.getColumnIndex("dbSrc");
        int sim = sourceColumn >= 0 && cursor.getInt(sourceColumn) == 1 ? 1 : 0;
        long threadId = cursor.getLong(0);
        Conversation conversation;
        synchronized (caches) {
            conversation = caches[sim].get(threadId);
            if (conversation == null) {
                conversation = new Conversation(context, sim, threadId);
                caches[sim].put(threadId, conversation);
            }
        }
        conversation.fill(cursor, false);
        return conversation;
    }

    /** Marks the thread's cached conversations, in either store, to be read again. */
    public static void markThreadChanged(long threadId) {
        synchronized (caches) {
            for (HashMap<Long, Conversation> cache : caches) {
                Conversation conversation = cache.get(threadId);
                if (conversation != null) {
                    conversation.setChanged();
                }
            }
        }
    }

    /** Empties the caches of both stores. */
    public static void invalidateCache() {
        synchronized (caches) {
            for (HashMap<Long, Conversation> cache : caches) {
                cache.clear();
            }
        }
    }

    /**
     * Fills the cache of a store with all its threads on a background thread, once no delete is
     * running, and drops the threads that are gone.
     */
    public static void preload(final Context context, final int sim) {
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cacheAllThreads(context, sim);
                } finally {
                    loading = false;
                }
            }
        }, "Conversation.preload").start();
    }

    static void cacheAllThreads(Context context, int sim) {
        synchronized (lock) {
            if (deleting) {
                try {
                    lock.wait(30000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        Cursor cursor = SmsMmsDbManager.query2(context, CONTENT_URI, CONVERSATION_PROJECTION, null, null, null, sim);
        if (cursor == null) {
            return;
        }
        HashSet<Long> present = new HashSet<Long>();
        try {
            while (cursor.moveToNext()) {
                long threadId = cursor.getLong(0);
                present.add(threadId);
                Conversation conversation;
                synchronized (caches) {
                    conversation = caches[sim].get(threadId);
                    if (conversation == null) {
                        conversation = new Conversation(context, sim, threadId);
                        caches[sim].put(threadId, conversation);
                    }
                }
                conversation.fill(cursor, false);
            }
        } finally {
            cursor.close();
        }
        synchronized (caches) {
            caches[sim].keySet().retainAll(present);
        }
    }

    /** Marks every unseen message of a store seen, on a background thread. */
    public static void markAllSeen(final Context context, final int sim) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues(1);
                values.put("seen", 1);
                SmsMmsDbManager.update2(context, Uri.parse("content://sms"), values, "seen = 0", null, sim);
                SmsMmsDbManager.update2(context, Uri.parse("content://mms"), values, "seen = 0", null, sim);
            }
        }, "Conversation.markAllSeen").start();
    }

    public static long getOrCreateThreadId(Context context, String address, int sim) {
        return getOrCreateThreadId(context, Collections.singleton(address), sim);
    }

    /**
     * The id of the store's thread with exactly these recipients, made when there is none.
     *
     * @throws IllegalArgumentException when the provider gives no thread id
     */
    public static long getOrCreateThreadId(Context context, Set<String> recipients, int sim) {
        Uri.Builder builder = THREAD_ID_URI.buildUpon();
        for (String recipient : recipients) {
            builder.appendQueryParameter("recipient", recipient);
        }
        Cursor cursor = SmsMmsDbManager.query2(context, builder.build(), new String[] { "_id" }, null, null, null, sim);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        throw new IllegalArgumentException("Unable to find or allocate a thread ID.");
    }

    /** Queries all threads of the handler's store, newest first. */
    public static void startQuery(SmsAsyncQueryHandler handler, int token) {
        handler.cancelOperation(token);
        handler.startQuery(token, null, CONTENT_URI, CONVERSATION_PROJECTION, null, null, "date DESC");
    }

    /**
     * Asks whether the threads (all when threadIds is null) hold locked messages: the result has
     * a row when they do. The ids come back as the cookie.
     */
    public static void startDelete(SmsAsyncQueryHandler handler, Collection threadIds, int token) {
        handler.cancelOperation(token);
        String selection = null;
        if (threadIds != null) {
            // The handler passes no selection arguments, so the numeric ids are written in.
            StringBuilder in = new StringBuilder("thread_id IN (");
            for (Iterator it = threadIds.iterator(); it.hasNext();) {
                in.append(((Long) it.next()).longValue()).append(it.hasNext() ? "," : ")");
            }
            selection = threadIds.isEmpty() ? "0" : in.toString();
        }
        handler.startQuery(token, threadIds, LOCKED_URI, new String[] { "_id" }, selection, null, null);
    }

    /** Deletes every thread of the handler's store, locked messages only with deleteLocked. */
    public static void startDeleteAll(SmsAsyncQueryHandler handler, int token, boolean deleteLocked) {
        synchronized (lock) {
            handler.setQueryToken(token);
            updateState(true);
            handler.startDelete(token, null, THREADS_URI, deleteLocked ? null : "locked = 0", null);
        }
    }

    /**
     * Deletes the threads, locked messages only with deleteLocked. Each delete carries its thread
     * id as the cookie; the threads' drafts are forgotten.
     */
    public static void startDeleteThreads(SmsAsyncQueryHandler handler, int token, boolean deleteLocked,
            Collection threadIds) {
        synchronized (lock) {
            handler.setQueryToken(token);
            updateState(true);
            for (Object id : threadIds) {
                long threadId = ((Long) id).longValue();
                handler.startDelete(token, id, ContentUris.withAppendedId(THREADS_URI, threadId),
                        deleteLocked ? null : "locked = 0", null);
                MessageThreads.getInstance(handler.getToken()).update(threadId, false);
            }
        }
    }

    private void fill(Cursor cursor, boolean allowQuery) {
        BlacklistEntryList list = new BlacklistEntryList();
        for (IdNamePair pair : AddressLookup.getInstance(sim).resolve(cursor.getString(RECIPIENT_IDS))) {
            list.add(Contact.get(pair.name, allowQuery));
        }
        boolean unread;
        synchronized (this) {
            recipients = list;
            date = cursor.getLong(DATE);
            messageCount = cursor.getLong(MESSAGE_COUNT);
            snippet = cursor.isNull(SNIPPET) ? "" : cursor.getString(SNIPPET);
            hasAttachment = cursor.getInt(HAS_ATTACHMENT) == 1;
            unread = cursor.getInt(READ) == 0;
            changed = false;
        }
        setUnread(unread);
    }

    private void setUnread(final boolean unread) {
        final UnreadCountCallback listener;
        synchronized (this) {
            if (hasUnread == unread) {
                return;
            }
            hasUnread = unread;
            listener = updateListener;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnreadCountChanged(unread ? 1 : 0);
                }
            });
        }
    }

    /** Reads the thread again if it was marked changed. */
    public void refresh() {
        if (isChanged()) {
            get(context, threadId, sim, false);
        }
    }

    /** Drops this conversation from its store's cache. */
    public void invalidate() {
        synchronized (caches) {
            if (caches[sim].get(threadId) == this) {
                caches[sim].remove(threadId);
            }
        }
    }

    /** Hears at once, and then on each change, whether the thread has unread messages. */
    public void setUpdateListener(UnreadCountCallback listener) {
        boolean unread;
        synchronized (this) {
            updateListener = listener;
            unread = hasUnread;
        }
        if (listener != null) {
            listener.onUnreadCountChanged(unread ? 1 : 0);
        }
    }

    private synchronized boolean isChanged() {
        return changed;
    }

    private synchronized void setChanged() {
        changed = true;
    }

    public long getThreadId() {
        return threadId;
    }

    /** The thread in the threads provider of its store. */
    public Uri getUri() {
        return SmsMmsDbManager.resolveUri(ContentUris.withAppendedId(THREADS_URI, threadId), sim);
    }

    public synchronized BlacklistEntryList getRecipients() {
        return recipients;
    }

    public synchronized long getDate() {
        return date;
    }

    public synchronized long getMessageCount() {
        return messageCount;
    }

    public synchronized String getSnippet() {
        return snippet;
    }

    public synchronized boolean hasAttachment() {
        return hasAttachment;
    }

    public boolean hasDraft() {
        return MessageThreads.getInstance(sim).hasDraft(threadId);
    }

    public synchronized void setChecked(boolean checked) {
        this.checked = checked;
    }

    public synchronized boolean isChecked() {
        return checked;
    }
}
