/*
 * Tries MSimSimInfo and then MSimSerialSimInfo, each on a new instance, and returns the first
 * non-null adapter, or null when both reject the device.
 */
package com.dorverix.sim;

import android.content.Context;

public final class SimInfoChain  implements SimDetector
{
	
	@Override
	public final SimManager detect(Context mContext, boolean compatibileTest) {
		SimManager handler = new MSimSimInfo().detect(mContext, compatibileTest);
		if(handler == null) {
			handler = new MSimSerialSimInfo().detect(mContext, compatibileTest);
		}
		
		return handler;
	}
}
