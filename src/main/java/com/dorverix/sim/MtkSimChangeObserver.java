package com.dorverix.sim;

import android.database.ContentObserver;
import android.os.Handler;

/** Re-reads the SIM ids and device quirks whenever the observed content changes. */
final class MtkSimChangeObserver extends ContentObserver {
    final MtkSimDetector detector;
    /**
     * The handler argument is not used; super always gets null.
     */
    MtkSimChangeObserver(MtkSimDetector detector, Handler handler) {
        super(null);
        this.detector = detector;
    }

    @Override
    public final void onChange(boolean selfChange) {
        // refreshSimIds must run before applyDeviceQuirks so the quirks win.
        super.onChange(selfChange);
        detector.refreshSimIds();
        detector.applyDeviceQuirks();
    }
}
