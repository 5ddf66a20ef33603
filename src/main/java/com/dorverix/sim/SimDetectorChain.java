package com.dorverix.sim;

import android.content.Context;

public final class SimDetectorChain implements SimDetector {

    @Override
    public final SimManager detect(Context context, boolean writeLog) {
        SimManager result = null;

        // Step 1: Try MTK Dual SIM detector
        try {
            result = new MtkDualSimDetector().detect(context, writeLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Step 2: Try MTK SIM detector
        if (result == null) {
            try {
                result = new MtkSimDetector().detect(context, writeLog);
            } catch (Exception e2) {
                // Fall through to the next detector
            }
        }
        // Step 3: Try SIM ID provider
        if (result == null) {
            try {
                result = new SimIdProvider().detect(context, writeLog);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }

        return result;
    }
}
