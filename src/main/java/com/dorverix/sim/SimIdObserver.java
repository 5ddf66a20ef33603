package com.dorverix.sim;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Refreshes the SIM ids of its provider whenever the observed content changes.
 */
final class SimIdObserver extends ContentObserver
{

    final SimIdProvider owner;

    SimIdObserver(SimIdProvider simidprovider, Handler handler)
    {
        // The handler argument is dropped. With a null handler, onChange runs on whatever thread
        // delivers the change.
        super(null);
        owner = simidprovider;
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        owner.updateSimIds();
        SimIdProvider simidprovider = owner;
    }
}
