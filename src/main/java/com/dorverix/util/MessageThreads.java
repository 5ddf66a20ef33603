package com.dorverix.util;

import android.database.Cursor;
import android.net.Uri;

import com.dorverix.MmsApp;
import com.dorverix.data.SmsMmsDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The draft state of the threads of one store: for each thread with a draft, the tables that hold
 * one ("sms", "mms"). Listeners hear of each thread whose draft state changed.
 */
public final class MessageThreads {

    private static final MessageThreads[] instances = new MessageThreads[2];

    private final int sim;
    private final HashMap<Long, Set> drafts = new HashMap<Long, Set>();
    private final ArrayList<ProgressListener> listeners = new ArrayList<ProgressListener>();
    private boolean savingDraft;

    private MessageThreads(int sim) {
        this.sim = sim;
    }

    public static MessageThreads getInstance(int sim) {
        synchronized (instances) {
            if (instances[sim] == null) {
                instances[sim] = new MessageThreads(sim);
            }
            return instances[sim];
        }
    }

    /** Reads the drafts of a store again, on a background thread. */
    public static void load(int sim) {
        new Thread(new DelegateRunnable(getInstance(sim)), "MessageThreads.load").start();
    }

    /** Rebuilds the draft table from the store's SMS and MMS drafts. */
    void rebuild() {
        HashMap<Long, Set> found = new HashMap<Long, Set>();
        addDrafts(found, Uri.parse("content://sms"), "type = 3", "sms");
        addDrafts(found, Uri.parse("content://mms"), "msg_box = 3", "mms");
        HashSet<Long> changed = new HashSet<Long>();
        synchronized (this) {
            for (Long threadId : drafts.keySet()) {
                if (!found.containsKey(threadId)) {
                    changed.add(threadId);
                }
            }
            for (Long threadId : found.keySet()) {
                if (!drafts.containsKey(threadId)) {
                    changed.add(threadId);
                }
            }
            drafts.clear();
            drafts.putAll(found);
        }
        for (Long threadId : changed) {
            notifyListeners(threadId, found.containsKey(threadId));
        }
    }

    private void addDrafts(HashMap<Long, Set> found, Uri uri, String selection, String table) {
        Cursor cursor = SmsMmsDbManager.query2(MmsApp.getInstance(), uri, new String[] { "thread_id" },
                selection, null, null, sim);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long threadId = cursor.getLong(0);
                Set tables = found.get(threadId);
                if (tables == null) {
                    tables = new HashSet();
                    found.put(threadId, tables);
                }
                tables.add(table);
            }
        } finally {
            cursor.close();
        }
    }

    public synchronized boolean hasDraft(long threadId) {
        Set tables = drafts.get(threadId);
        return tables != null && !tables.isEmpty();
    }

    /** The tables holding a draft of the thread, or null when it has none. */
    public synchronized Set get(long threadId) {
        return drafts.get(threadId);
    }

    /** Sets the draft tables of a thread, e.g. when its messages moved to a new thread. */
    public void put(long threadId, Set tables) {
        boolean had;
        synchronized (this) {
            had = hasDraft(threadId);
            if (tables == null || tables.isEmpty()) {
                drafts.remove(threadId);
            } else {
                drafts.put(threadId, new HashSet(tables));
            }
        }
        if (had != hasDraft(threadId)) {
            notifyListeners(threadId, !had);
        }
    }

    /** Records that a thread has, or no longer has, a draft; a new draft is a text (SMS) one. */
    public void update(long threadId, boolean hasDraft) {
        if (hasDraft == hasDraft(threadId)) {
            return;
        }
        Set tables = null;
        if (hasDraft) {
            tables = new HashSet();
            tables.add("sms");
        }
        put(threadId, tables);
    }

    public synchronized void clear() {
        drafts.clear();
    }

    public synchronized boolean isSavingDraft() {
        return savingDraft;
    }

    public void addListener(ProgressListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ProgressListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners(long threadId, boolean hasDraft) {
        ArrayList<ProgressListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<ProgressListener>(listeners);
        }
        for (ProgressListener listener : copy) {
            listener.onProgress(threadId, hasDraft);
        }
    }
}
