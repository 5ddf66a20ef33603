/*
 * Adapts the dual-SIM base class to a multi-SIM phone whose telephony manager comes by reflection
 * from a static getDefault call, with the slot index passed to each per-slot method. detect keeps
 * the adapter unless the per-slot getSubscriberId is missing. initConfig uses 0 and 1 as the slot
 * values for messages, MMS and the call log. If the call log shows no rows with those values, it
 * tries the two SIM serial numbers instead. The telephony manager, the SMS manager and the binder
 * interface are each requested again on every call.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class MSimSerialSimInfo
	extends AbstractDualSim
{
	private Object smsManager = null;
	private Object telephonyManager = null;
	
	
	@Override
	protected final Object getTelephonyObject(int mode) {
		return getITelephonyMSim();
	}
	
	/**
	 * Returns the serial number of the given slot, never null: an empty string stands for a
	 * missing manager, a failed call or a null result.
	 */
	private String getSimSerialNumber(int simSlotPos) {
		String serialNumberValue = "";
	    try
	    {
	      Object telephony = getPhoneService(simSlotPos);
	      serialNumberValue = (String)ReflectionUtils.invokeMethod(telephony, "getSimSerialNumber", new Object[] { Integer.valueOf(simSlotPos) });
	      if (serialNumberValue == null) {
	        serialNumberValue = "";
	      }
	    }
	    catch (Throwable e)
	    {
	    }
	    return serialNumberValue;
	}
	
	@Override
	public final SimManager  detect(Context context, boolean compatibileTest) {
		SimManager adapter = super.detect(context, compatibileTest);
		
		if(adapter != null) {
			// the per-slot getSubscriberId must exist
			Object telephony = getPhoneService(0);
			try {
				// Only a NoSuchMethodException rejects the adapter, letting the detector chain
				// move on; other throwables keep it.
				ReflectionUtils.invokeMethod(telephony, "getSubscriberId", new Object[] { 0 });
			} catch (NoSuchMethodException e) {
				return null;
			} catch (Throwable throwable) {
			}
		}
		
		return adapter;
	}
	
	@Override
	public final String getSubscriberId3(int simSlotPos, Context context) {
		String strSub = null;
		Object telephony = getPhoneService(simSlotPos);
		try {
			// The slot index goes to the shared manager as the argument; failures are printed and
			// give null.
			strSub = (String)ReflectionUtils.invokeMethod(telephony, "getSubscriberId", new Object[] { simSlotPos});
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return strSub;
	}
	
	/**
	 * Builds a fresh binder interface for the phone_msim service on each call and returns null
	 * when the lookup throws.
	 */
	private static com.android.internal.telephony.remote.ITelephonyMSimAlt getITelephonyMSim() {
		com.android.internal.telephony.remote.ITelephonyMSimAlt iTelephonyMSim = null;
		try {
			IBinder binder = ServiceManagerProxy.getServiceBinder("phone_msim");
			iTelephonyMSim = com.android.internal.telephony.remote.ITelephonyMSimAlt.Stub.asInterface(binder);
			return iTelephonyMSim;
		} catch (Throwable e) {
		}
		return iTelephonyMSim;
	}
	
	@Override
	protected final Object getPhoneService(int simSlotPos) {
		// Calls getDefault on every call and stores the result; if the call throws, null is
		// returned rather than any manager stored earlier.
		Object telephonyManager = this.telephonyManager;
		try {
			this.telephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class<?>[]) null);
			return this.telephonyManager;
		}catch (Throwable e) {
		}
		return null;
	}
	
	@Override
	public final String getSimOperator(int simSlotPos) {
		String simOperator = null;
		Object telephony = getPhoneService(simSlotPos);
		try {
			// Any exception, including the one from a null manager, falls back to the base class
			// lookup.
			simOperator = (String) ReflectionUtils.invokeMethod(telephony, "getSimOperator", new Object[] { simSlotPos});
		} catch (Exception e) {
			simOperator = super.getSimOperator(simSlotPos);
		}
		return simOperator;
	}

	@Override
	protected final Object getSmsService(int mode) {
		// Calls getDefault again on each call; if it throws, the manager stored by an earlier
		// successful call is returned.
		Object smsManager = this.smsManager;
		try {
			this.smsManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class<?>[]) null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return this.smsManager;
	}
	
	@Override
	protected final void initConfig() {
	    this.msgExtraField = "sub_id";
	    this.mmsExtraField = "sub_id";
	    this.callLogExtraField = "sub_id";
	    this.msgNetwork1 = "0";
	    this.mmsNetwork1 = "0";
	    this.callNetwork1 = "0";
	    this.msgNetwork2 = "1";
	    this.mmsNetwork2 = "1";
	    this.callNetwork2 = "1";
	    
	    String model = TelephonyUtils.getModel();
	    String manufacturer = TelephonyUtils.getManufacturer();
	    // fall back to the SIM serial numbers when the call log does not use the slot indexes
	    if (!CursorQueries.hasMatchingRow(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, this.callLogExtraField, this.callNetwork1, this.callNetwork2)) {
	      // Reached only when the call-log check with the values 0 and 1 fails; if the same check
	      // with the two slot serial numbers succeeds, those serials become callNetwork1 and
	      // callNetwork2.
	      String simID1 = getSimSerialNumber(0);
	      String simID2 = getSimSerialNumber(1);
	      // Both serials must be non-empty, so a missing or unreadable SIM in either slot keeps
	      // the 0 and 1 values.
	      if ((!TextUtils.isEmpty(simID1)) && (!TextUtils.isEmpty(simID2)) && (CursorQueries.hasMatchingRow(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, this.callLogExtraField, simID1, simID2)))
	      {
	        this.callNetwork1 = simID1;
	        this.callNetwork2 = simID2;
	      }
	    }
	  }
	
	@Override
	public final boolean isSlotEnabled(int simSlotPos) {
		Object telephony = getPhoneService(simSlotPos);
		
		try {
			// Any exception, such as a null manager or a null result, counts as not enabled; only
			// SIM_STATE_READY gives true.
			if ((Integer)ReflectionUtils.invokeMethod(telephony, "getSimState", new Object[]{simSlotPos}) == TelephonyManager.SIM_STATE_READY) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public final int sendMultipartText(int simSlotPos, String destinationAddress, String scAddress,
			ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
		return 0;
	}

	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}

	@Override
	public final int getSimSlot(SmsMessage sms) {
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context context, int simSlotPos) {
		// Converts 0-based to 1-based: 0 gives 1 and 1 gives 2, while other values pass through
		// unchanged.
		if(simSlotPos == 0) {
			return 1;
		} else if(simSlotPos == 1) {
			return 2;
		}
		
		return simSlotPos;
	}
	
}
