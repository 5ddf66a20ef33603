/*
 * Tries five providers in a fixed order, each on a new instance, and returns the first non-null
 * adapter. Providers after the first success are never created, and null comes back only when all
 * five return null.
 */
package com.dorverix.sim;

import android.content.Context;

public final class SimProviderChain implements SimDetector {
	
	@Override
	public final SimManager detect(Context mContext, boolean compatibileTest) {
		SimManager handler = null;
		handler = new MsimTelephonyProvider().detect(mContext, compatibileTest);
		if(handler == null) {
			handler = new DefaultSimSupport().detect(mContext, compatibileTest);
		}
		if(handler == null) {
			handler = new SimSlotProvider().detect(mContext, compatibileTest);
		}
		
		if(handler == null) {
			handler = new SubIdSimProvider().detect(mContext, compatibileTest);
		}
		if(handler == null) {
			handler = new FallbackSimHandler().detect(mContext, compatibileTest);
		}
		
		return handler;
	}
	
}
