package com.dorverix.mms;

import android.net.Uri;
import android.util.SparseArray;

import java.util.HashMap;

/**
 * The MMS messages a store's PduPersister has loaded, by message uri.
 */
public final class PduCache {
    private static final SparseArray<PduCache> INSTANCES = new SparseArray<PduCache>();

    private final HashMap<Uri, GenericPdu> pdus = new HashMap<Uri, GenericPdu>();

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

    public synchronized void purgeAll() {
        pdus.clear();
    }
}
