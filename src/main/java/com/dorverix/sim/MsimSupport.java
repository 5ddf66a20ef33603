/*
 * Adapts the dual-SIM base to a multi-SIM telephony manager reached by reflection, where one
 * shared manager answers for both slots and every query passes the slot index. detect keeps the
 * base result only if a probe call to getSubscriberId(0) succeeds on that manager. Devices without
 * the slot-aware method are therefore rejected. The telephony and SMS managers are each fetched
 * once through a static getDefault and then cached, and a failed lookup is retried on the next
 * call. Sending uses the platform SmsManager overload that takes a slot.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.log.LogFile;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class MsimSupport extends AbstractDualSim {
	
	private Object smsManager = null;

	private Object telephonyManager = null;

	@Override
	protected final Object getTelephonyObject(int simSlot) {
		return getPhoneMsimInterface();
	}

	@Override
	public final SimManager detect(Context context, boolean noCheck) {
		SimManager sh = super.detect(context, noCheck);
		// Probes slot 0 only and discards the returned id; any Exception or NoSuchMethodError
		// turns the detection result into null.
		if (sh != null) {
			Object ph = getPhoneService(0);
			try {
				ReflectionUtils.invokeMethod(ph, "getSubscriberId", new Object[]{Integer.valueOf(0)});
			} catch (Exception e) {
				sh = null;
			} catch (NoSuchMethodError e) {
				sh = null;
			}
		}
		return sh;
	}

	@Override
	public final String getSubscriberId3(int simSlot, Context context) {
		// Stays null when the manager is missing or the reflective call fails.
		String imsi = null;
		Object ph = getPhoneService(simSlot);
		try {
			imsi = (String)ReflectionUtils.invokeMethod(ph, "getSubscriberId", new Object[]{Integer.valueOf(simSlot)});
		} catch (Exception e) {
			e.getMessage();
			LogFile.flush();
		}
		return imsi;
	}


	/**
	 * One service serves both slots; the result is null when the binder lookup throws.
	 */
	private com.android.internal.telephony.msim.ITelephonyMSim getPhoneMsimInterface() {
		com.android.internal.telephony.msim.ITelephonyMSim phone = null;
		try {
			phone = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone_msim"));
		} catch (Exception e) {
			e.getMessage();
			LogFile.flush();
		}
		return phone;
	}

	@Override
	protected final Object getPhoneService(int slot) {
		try {
			// Cached after the first non-null result; the slot argument is not used here because
			// the shared manager takes it on each call.
			if (telephonyManager == null) {
				telephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null,
						(Class[]) null);
			}
		} catch (Exception e) {
			e.getMessage();
			LogFile.flush();
		}
		return telephonyManager;
	}

	@Override
	public final String getSimOperator(int simSlot) {
		String operator = null;
		Object ph = getPhoneService(simSlot);
		try {
			// A null manager or a missing method sends control to the base class lookup.
			operator = (String)ReflectionUtils.invokeMethod(ph, "getSimOperator", new Object[]{Integer.valueOf(simSlot)});
		} catch (Exception e) {
			operator = super.getSimOperator(simSlot);
		}
		return operator;
	}

	@Override
	protected final Object getSmsService(int simSlot) {
		if (smsManager == null) {
			try {
				smsManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault", (Object[]) null,
						(Class[]) null);
			} catch (Exception e) {
				e.getMessage();
				LogFile.flush();
			}
		}
		return smsManager;
	}

	@Override
	protected final void initConfig() {
		msgExtraField = "sim_id";
		mmsExtraField = "sim_id";
		callLogExtraField = "sim_id";
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		callNetwork1 = "0";
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork2 = "1";
	}

	@Override
	public final boolean isSlotEnabled(int simSlot) {
		Object ph = getPhoneService(simSlot);
		if (ph != null) {
			try {
				// Only a READY state counts as enabled; a null manager or a failed call gives
				// false.
				int simState = (Integer)ReflectionUtils.invokeMethod(ph, "getSimState", new Object[]{Integer.valueOf(simSlot)});
				return simState == TelephonyManager.SIM_STATE_READY;
			} catch (Exception e) {
				e.getMessage();
				LogFile.flush();
			}
		}
		return false;
	}

	@Override
	public final int sendMultipartText(int simId, String destination, String scaddress, ArrayList texts, ArrayList sentIntents, ArrayList deliveryIntents) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// Resolved at run time; where this seven-parameter overload is absent, getMethod
			// throws and the catch reports failure.
			Method method = smsManager.getClass().getMethod(
					"sendMultipartTextMessage", 
					new Class[]{
							String.class, 
							String.class, 
							ArrayList.class, 
							ArrayList.class, 
							ArrayList.class, 
							String.class, 
							Integer.TYPE});
			// The sixth argument is passed as null and the slot goes last. Returns 0 whether or
			// not sending succeeded; a failure is reported through the sent intents.
			method.invoke(smsManager, new Object[]{
					destination, 
					scaddress, 
					texts, 
					sentIntents, 
					deliveryIntents, 
					null, 
					Integer.valueOf(simId)});
		} catch (Exception e) {
			e.printStackTrace();
			reportSendFailure(sentIntents);
		}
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
	public final int mapSlot(Context context, int slot) {
		// Zero-based to one-based: 0 becomes 1, 1 becomes 2, and other values pass through
		// unchanged.
		if (slot == 0) {
			slot = 1;
		} else if (slot == 1) {
			slot = 2;
		}
		return slot;
	}

}
