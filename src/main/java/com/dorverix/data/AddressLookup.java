package com.dorverix.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorverix.MmsApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The canonical addresses of one store: the id to address table that a thread's recipient_ids
 * point into. Store 0's table starts loading when its instance is first made; store 1's is loaded
 * by the private box.
 */
public final class AddressLookup {

    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");
    private static final AddressLookup[] instances = new AddressLookup[2];

    private final int sim;
    private final HashMap<Long, String> addresses = new HashMap<Long, String>();

    private AddressLookup(int sim) {
        this.sim = sim;
    }

    public static AddressLookup getInstance(int sim) {
        synchronized (instances) {
            if (instances[sim] == null) {
                instances[sim] = new AddressLookup(sim);
                if (sim == 0) {
                    new Thread(new ZeroFlushTask(), "AddressLookup.load").start();
                }
            }
            return instances[sim];
        }
    }

    /** Reads the whole table of the store. */
    public void load() {
        Cursor cursor = SmsMmsDbManager.query2(MmsApp.getInstance(), CANONICAL_ADDRESSES_URI,
                new String[] { "_id", "address" }, null, null, null, sim);
        if (cursor == null) {
            return;
        }
        try {
            synchronized (addresses) {
                addresses.clear();
                while (cursor.moveToNext()) {
                    addresses.put(cursor.getLong(0), cursor.getString(1));
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The id and address of each id in a space-separated list, e.g. "3 7". The table is read again
     * when an id is not known yet; ids without an address are left out.
     */
    public List<IdNamePair> resolve(String spaceSeparatedIds) {
        List<IdNamePair> result = new ArrayList<IdNamePair>();
        if (TextUtils.isEmpty(spaceSeparatedIds)) {
            return result;
        }
        for (String token : spaceSeparatedIds.split(" ")) {
            long id;
            try {
                id = Long.parseLong(token);
            } catch (NumberFormatException e) {
                continue;
            }
            String address;
            synchronized (addresses) {
                address = addresses.get(id);
            }
            if (address == null) {
                load();
                synchronized (addresses) {
                    address = addresses.get(id);
                }
            }
            if (TextUtils.isEmpty(address)) {
                Log.w("AddressLookup", "no address for recipient id " + id);
            } else {
                result.add(new IdNamePair(id, address));
            }
        }
        return result;
    }
}
