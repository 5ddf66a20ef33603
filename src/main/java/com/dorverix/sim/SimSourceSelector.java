/*
 * Chooses the SimManager for the device by checking the lower-cased model string and then running
 * a chain of detectors, and it can still return null.
 */
package com.dorverix.sim;

import android.content.Context;

import com.dorverix.sim.util.TelephonyUtils;

public final class SimSourceSelector implements SimDetector {
	
	@Override
	public final SimManager detect(Context context, boolean hasPermissionReadSms) {
		String model = TelephonyUtils.getModel().toLowerCase();
		SimManager sm = null;
	    // For these listed models SimDetectorChain is tried first, with the read-SMS permission
	    // flag forced to false. The match is by substring, so any model containing "h30"
	    // qualifies.
	    if ((model.indexOf("u8812d") >= 0) || (model.indexOf("g520-5000") >= 0) || (model.indexOf("u8836d") >= 0) || (model.indexOf("g610-u00") >= 0) || (model.indexOf("g700-u00") >= 0) || (model.contains("h30"))) {
	      sm = new SimDetectorChain().detect(context, false);
	    }
		
		// Detectors run in this order and the first non-null result wins, with FallbackSimHandler last.
		if (sm == null) {
			sm = new MSimSupport().detect(context, hasPermissionReadSms);
		}
	
		if (sm == null) {
			sm = new GeminiSimSlot().detect(context, hasPermissionReadSms);
		}
		if (sm == null) {
			sm = new MtkSimSlot().detect(context, hasPermissionReadSms);
		}
		if (sm == null) {
			sm = new MtkSimSupport().detect(context, hasPermissionReadSms);
		}
		if (sm == null) {
			// If this one also returns null, detect returns null.
			sm = new FallbackSimHandler().detect(context, hasPermissionReadSms);
		}
		
		return sm;
	}

}
