/*
 * Declares the one detect step, which returns a SimManager and may throw TelephonyException.
 */
package com.dorverix.sim;

import android.content.Context;

import com.dorverix.sim.util.TelephonyException;

public interface SimDetector {
	
	
	SimManager detect(Context context, boolean hasPermissionReadSms) throws TelephonyException;

}
