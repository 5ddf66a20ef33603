/*
 * Chooses a SIM detector from the device model string and returns the result of the first detector
 * that yields non-null. Model matches are case-sensitive substring checks, and a null model is
 * treated as empty, so it matches none of them.
 */
package com.dorverix.sim;

import android.content.Context;

import com.dorverix.sim.util.TelephonyUtils;

public final class SimDetectorSelector implements SimDetector {
	@Override
	public final SimManager detect(Context context, boolean flag) {
		SimManager det = null;
		String deviceName = TelephonyUtils.getModel();
		
		if(deviceName == null) {
			deviceName = "";
		}

		// The three model checks are independent, so when a model matches more than one, the later
		// block's result replaces the earlier one, even with null.
		if (deviceName.contains("s868t")) {
			det = new GeminiSimDetector().detect(context, flag);
		}

		if (deviceName.contains("s680") || deviceName.contains("s850e") || deviceName.contains("a600e")|| deviceName.contains("a765e")|| deviceName.contains("a820e")|| deviceName.contains("a580")
				|| deviceName.contains("s870e")|| deviceName.contains("a706")|| deviceName.contains("s686")|| deviceName.contains("a630e")) {
			det = new MSimSlotSimInfo().detect(context, flag);
			
			if (null == det) {
				det = new GeminiSimInfo().detect(context, flag);
			}
		}
		
		if(deviceName.indexOf("a780") >= 0){
			det = new MSimSlotSimInfo().detect(context, flag);
			
			if (null == det) {
				det = new PhoneSimInfo().detect(context, flag);
			}
		}

		// With no model match or a null result, detectors are tried in a fixed order until one
		// returns non-null; the two models named here get an early try at SubIdSimProvider, and
		// MtkSimDetector is tried only on KitKat or later.
		if (null == det) {

			if (deviceName.contains("a278t") || deviceName.contains("a390t")) {
				det = new SubIdSimProvider().detect(context, flag);
			}

			if (det == null && TelephonyUtils.isKitKatOrLater()) {
				det = new MtkSimDetector().detect(context, flag);
			}

			if (null == det) {
				det = new MtkDualSimDetector().detect(context, flag);
			}

			if (null == det) {
				det = new MSimSlotSimInfo().detect(context, flag);
			}

			if (null == det) {
				det = new GeminiSimInfo().detect(context, flag);
			}

			if (null == det) {
				det = new GeminiSimDetector().detect(context, flag);
			}

			if (null == det) {
				det = new PhoneSimInfo().detect(context, flag);
			}

			if (null == det) {
				det = new SubIdSimProvider().detect(context, flag);
			}

		}

		return det;
	}

}
