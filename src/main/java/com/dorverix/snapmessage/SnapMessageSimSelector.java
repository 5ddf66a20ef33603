package com.dorverix.snapmessage;

import android.util.SparseIntArray;

/**
 * The SIM the user picked for a snap message, by the message's index; a pick overrides the SIM
 * the message would otherwise be sent on (MessageUtils.sendMultipartMessage). The compose screen
 * makes the picks.
 */
public final class SnapMessageSimSelector {
    static final SparseIntArray selectedSims = new SparseIntArray();

    public static synchronized boolean isSimSelected(int index) {
        return selectedSims.indexOfKey(index) >= 0;
    }

    public static synchronized int getSelectedSim(int index) {
        return selectedSims.get(index, -1);
    }
}
