package com.dorverix.sim;

import android.content.Context;

public final class SimInfoChain  implements SimHandlerProvider
{
	
	@Override
	public final SimHandler detect(Context mContext, boolean compatibileTest) {
		SimHandler handler = new MSimSimInfo().detect(mContext, compatibileTest);
		if(handler == null) {
			handler = new MSimSerialSimInfo().detect(mContext, compatibileTest);
		}
		
		return handler;
	}
}
