package com.dorverix.sim;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Refreshes the SIM ids and device-specific settings of a {@link MtkDualSimDetector}
 * whenever the observed content changes.
 */
/* package */ final class SimChangeObserver extends ContentObserver {
  final MtkDualSimDetector detector;

  SimChangeObserver(MtkDualSimDetector detector, Handler handler) {
    // The handler argument is ignored, and null is passed instead.
    super(null);
    this.detector = detector;
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
    // Same order as initConfig: slot ids first, then the per-device overrides on top.
    detector.updateSimIds();
    detector.updateSimNamesByDevice();
  }
}
