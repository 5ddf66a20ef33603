/*
 * Adapts the dual-SIM base class to a phone where slot-indexed methods are called by reflection on
 * the standard TelephonyManager from the application context. The telephony object is a binder
 * interface for the phone service. The telephony manager, the SmsManager and that binder are each
 * fetched once and cached. detect keeps the adapter unless the per-slot getSubscriberId is
 * missing, and then resolves SmsMessage.getMessageSimId and a static multipart send method.
 * getSimSlot and sendMultipartText use those methods; until detect has run, both calls take their
 * failure paths.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class PhoneSimInfo
	extends AbstractDualSim
{
	private Object smsManager = null;
	private Object telephonyManager = null;
	/**
	 * Cached ITelephony for the phone service binder; it stays null until a lookup succeeds.
	 */
	private com.android.internal.telephony.ITelephony telephonyService;

	private Class smsMessageClass;
	private Class geminiSmsManagerClass;
	
	private Class[] sendArgTypes;
	private Class[] noArgTypes;
	
	private Method getMessageSimIdMethod;
	private Method sendMultipartMethod;

	public PhoneSimInfo() {
		super();
	}
	
	@Override
	protected final Object getTelephonyObject(int mode) {
		return getTelephonyService();
	}
	
	@Override
	public final SimManager  detect(Context context, boolean compatibileTest) {
		SimManager adapter = super.detect(context, compatibileTest);
		
		if(adapter != null) {
			// the per-slot getSubscriberId must exist
			Object telephony = getPhoneService(0);
			try {
				// Only a NoSuchMethodException rejects the adapter, returning null so the detector
				// chain can move on.
				ReflectionUtils.invokeMethod(telephony, "getSubscriberId", new Object[] { 0 });
			} catch (NoSuchMethodException e) {
				return null;
			} catch (Throwable e) {
				// other failures keep the detected adapter
			}
			// the send and SIM-id methods, resolved for every adapter that is kept
			try {
				// Stops at the first missing class or method, which leaves the later fields null
				// without rejecting the adapter.
				smsMessageClass = Class.forName("android.telephony.SmsMessage");
				noArgTypes = new Class[0];
				getMessageSimIdMethod = smsMessageClass.getMethod("getMessageSimId", noArgTypes);
				
				geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
				sendArgTypes = new Class[6];
				sendArgTypes[0] = String.class;
				sendArgTypes[1] = String.class;
				sendArgTypes[2] = ArrayList.class;
				sendArgTypes[3] = int.class;
				sendArgTypes[4] = ArrayList.class;
				sendArgTypes[5] = ArrayList.class;
				
				sendMultipartMethod = geminiSmsManagerClass.getMethod("sendMultipartTextMessageGemini", sendArgTypes);
			} catch (Exception e1) {
			}
		}
		return adapter;
	}
	
	@Override
	public final String getSubscriberId3(int simSlotPos, Context context) {
		String strSub = null;
		Object telephony = getPhoneService(simSlotPos);
		try {
			strSub = (String)ReflectionUtils.invokeMethod(telephony, "getSubscriberId", new Object[] { simSlotPos});
		} catch (Throwable e) {
		}
		return strSub;
	}

	private com.android.internal.telephony.ITelephony getTelephonyService() {
		// Looked up only while null; only an Exception is caught here, not other throwables.
		if (this.telephonyService == null) {
			try {
				IBinder binder = ServiceManagerProxy.getServiceBinder("phone");
				this.telephonyService = com.android.internal.telephony.ITelephony.Stub.asInterface(binder);
			} catch (Exception e) {
			}
		}

		return this.telephonyService;
	}
	
	@Override
	protected final Object getPhoneService(int simSlotPos) {
		if (telephonyManager == null) {
			try {
				// Reads the telephony system service from the shared application context once and
				// caches it; simSlotPos is ignored, because the slot goes to each method as its
				// argument.
				telephonyManager = TelephonyUtils.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			} catch (Throwable e) {
			}
		}

		return telephonyManager;
	}

	@Override
	public final String getSimOperator(int simSlotPos) {
		String simOperator = null;
		Object telephony = getPhoneService(simSlotPos);
		try {
			// Any exception, such as a missing getSimOperator(int), falls back to the base class
			// lookup.
			simOperator = (String) ReflectionUtils.invokeMethod(telephony, "getSimOperator", new Object[] { simSlotPos});
		} catch (Exception e) {
			simOperator = super.getSimOperator(simSlotPos);
		}
		return simOperator;
	}

	@Override
	protected final Object getSmsService(int mode) {
		if(smsManager == null) {
			try {
				// Caches the default SmsManager after the first successful call.
				smsManager = SmsManager.getDefault();
			} catch (Throwable e) {
			}
		}
		return smsManager;
	}
	
	@Override
	protected final void initConfig() {
	    // All three record kinds use 0 and 1 for the two slots, with sub_id as the column, and no
	    // device checks change them.
	    this.msgExtraField = "sub_id";
	    this.mmsExtraField = "sub_id";
	    this.callLogExtraField = "sub_id";
	    this.msgNetwork1 = "0";
	    this.mmsNetwork1 = "0";
	    this.callNetwork1 = "0";
	    this.msgNetwork2 = "1";
	    this.mmsNetwork2 = "1";
	    this.callNetwork2 = "1";
	}
	
	@Override
	public final boolean isSlotEnabled(int simSlotPos) {
		try {
			Object telephony = getPhoneService(simSlotPos);
			// A null manager, a missing method, or a null or non-Integer result throws, is printed
			// and gives false.
			if ((Integer)ReflectionUtils.invokeMethod(telephony, "getSimState", new Object[]{simSlotPos}) == TelephonyManager.SIM_STATE_READY) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public final int sendMultipartText(int simSlotPos, String destinationAddress, String scAddress,
			ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
		
		// The receiver passed to invoke is null because the send method is static; the array order
		// matches sendArgTypes.
		Object[] args = new Object[6];
		args[0] = destinationAddress;
		args[1] = scAddress;
		args[2] = parts;
		args[3] = simSlotPos;
		args[4] = sentIntents;
		args[5] = deliveryIntents;
		
		try {
			this.sendMultipartMethod.invoke(null, args);
		} catch (Exception e) {
			// On failure the sent intents go to reportSendFailure, but the slot index is returned
			// on both paths, so the result alone does not show whether the send went through.
			reportSendFailure(sentIntents);
		}
		
		return simSlotPos;
	}

	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}

	@Override
	public final int getSimSlot(SmsMessage sms) {
		Object[] args = new Object[0];
		int id = -1;
		try {
			// Gives -1 when detect did not resolve the method, when the call throws, or when the
			// result is not an Integer.
			id = ((Integer)getMessageSimIdMethod.invoke(sms, args)).intValue();
		} catch (Exception e) {
		}
		return id;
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
