package com.dorverix.sim;

import android.content.Context;

public final class SimProviderChain implements SimHandlerProvider {
	
	@Override
	public final SimHandler detect(Context mContext, boolean compatibileTest) {
		SimHandler handler = null;
		handler = new MsimTelephonyProvider().detect(mContext, compatibileTest);
		if(handler == null) {
			handler = new DefaultSimSupport().detect(mContext, compatibileTest);
		}
		if(handler == null) {
			handler = new SimSlotProvider().detect(mContext, compatibileTest);
		}
		
		if(handler == null) {
			handler = new HaierDualSim().detect(mContext, compatibileTest);
		}
		if(handler == null) {
			handler = new FallbackSim().detect(mContext, compatibileTest);
		}
		
		return handler;
	}
	
}
