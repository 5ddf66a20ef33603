package com.dorverix.mms;

import android.net.Uri;
import android.util.SparseArray;

import com.google.android.mms.util_alt.PduCacheEntry;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The MMS messages a store's PduPersister has loaded, by message uri: as stored rows (load) and
 * as the PDU library's messages (loadPdu).
 */
public final class PduCache {
    private static final SparseArray<PduCache> INSTANCES = new SparseArray<PduCache>();

    private final HashMap<Uri, GenericPdu> pdus = new HashMap<Uri, GenericPdu>();
    private final HashMap<Uri, PduCacheEntry> entries = new HashMap<Uri, PduCacheEntry>();
    private final HashSet<Uri> updating = new HashSet<Uri>();

    public static synchronized PduCache getInstance(int store) {
        PduCache cache = INSTANCES.get(store);
        if (cache == null) {
            cache = new PduCache();
            INSTANCES.put(store, cache);
        }
        return cache;
    }

    synchronized GenericPdu get(Uri uri) {
        return pdus.get(uri);
    }

    synchronized void put(Uri uri, GenericPdu pdu) {
        pdus.put(uri, pdu);
    }

    /** A message being written: its cached entry is not to be trusted. */
    public synchronized boolean isUpdating(Uri uri) {
        return updating.contains(uri);
    }

    public synchronized PduCacheEntry getEntry(Uri uri) {
        return entries.get(uri);
    }

    synchronized void putEntry(Uri uri, PduCacheEntry entry) {
        entries.put(uri, entry);
    }

    /** Drops one message (after it changed or went away). */
    public synchronized void purge(Uri uri) {
        pdus.remove(uri);
        entries.remove(uri);
    }

    public synchronized void purgeAll() {
        pdus.clear();
        entries.clear();
    }
}
