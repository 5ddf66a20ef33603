/*
 * Adapts the dual-SIM base to a multi-SIM telephony manager reached only by reflection, where one
 * shared manager object serves both slots. Every query passes the slot index as an argument. The
 * binder interface comes from one named service whatever the slot. The telephony manager is
 * fetched again on each getPhoneService call, and the last good instance is kept for when a lookup
 * fails. The SMS manager is fetched once and cached. Subscriber id and slot state are read only
 * after hasIccCard confirms a card.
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

public final class MsimIccSupport extends AbstractDualSim {
	
	private Object smsManager = null;

	private Object telephonyManager = null;

	@Override
	protected final Object getTelephonyObject(int simSlot) {
		// The slot is ignored; both slots share one interface, which is null if the binder lookup
		// threw.
		return getMsimIccInterface();
	}

	@Override
	public final SimManager detect(Context context, boolean noCheck) {
		// Defers wholly to the base detection, with no extra probe of the manager.
		SimManager sh = super.detect(context, noCheck);
		return sh;
	}

	@Override
	public final String getSubscriberId3(int simSlot, Context context) {
		// Starts empty, so a missing card or any failure, including a null phone service, returns
		// an empty string rather than null.
		String imsi = "";
		try {
			Object ph = getPhoneService(simSlot);
			boolean hasIccCard = ((Boolean)ReflectionUtils.invokeMethod(ph, "hasIccCard", new Object[]{Integer.valueOf(simSlot)})).booleanValue();
			if (hasIccCard)
				imsi = (String)ReflectionUtils.invokeMethod(ph, "getSubscriberId", new Object[]{Integer.valueOf(simSlot)});
		}
		catch (Exception localException) {}
		return imsi;
	}

	private static com.android.internal.telephony.remote.ITelephonyMSimAlt getMsimIccInterface() {
		com.android.internal.telephony.remote.ITelephonyMSimAlt phone = null;
		try {
			phone = com.android.internal.telephony.remote.ITelephonyMSimAlt.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone_msim"));
		}
		catch (Exception localException) {}
		return phone;
	}

	@Override
	protected final Object getPhoneService(int slot) {
		// The previous manager is saved here; each call repeats the static lookup and overwrites
		// the field only when it succeeds.
		Object tm = telephonyManager;
		try {
			telephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null,
					(Class[]) null);
			return telephonyManager;
		} catch (Exception e) {
			e.getMessage();
			LogFile.flush();
			// keep the previously obtained manager when the lookup fails
			return tm;
		}
	}

	@Override
	public final String getSimOperator(int simSlot) {
		String operator = null;
		Object ph = getPhoneService(simSlot);
		try {
			// If the reflective call fails, for example when ph is null or lacks the method, the
			// base class lookup supplies the operator.
			operator = (String)ReflectionUtils.invokeMethod(ph, "getSimOperator", new Object[]{Integer.valueOf(simSlot)});
		} catch (Exception e) {
			operator = super.getSimOperator(simSlot);
		}
		return operator;
	}

	@Override
	protected final Object getSmsService(int simSlot) {
		try {
			// Only a non-null result is cached, so a null or failed lookup is tried again on the
			// next call.
			if (smsManager == null) {
				smsManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault", (Object[]) null,
						(Class[]) null);
			}
		}
		catch (Exception localException) {}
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
		try {
			Object ph = getPhoneService(simSlot);
			if (ph != null) {
				// A slot counts as enabled only when a card is present and its state is READY; any
				// reflective failure gives false.
				boolean hasIccCard = ((Boolean)ReflectionUtils.invokeMethod(ph, "hasIccCard", new Object[]{Integer.valueOf(simSlot)})).booleanValue();
				if (hasIccCard) {
					int simState = (Integer)ReflectionUtils.invokeMethod(ph, "getSimState", new Object[]{Integer.valueOf(simSlot)});
					return simState == TelephonyManager.SIM_STATE_READY;
				}
			}
		} catch (Exception e) {
			e.getMessage();
			LogFile.flush();
		}
		return false;
	}

	@Override
	public final int sendMultipartText(int simId, String destination, String scaddress, ArrayList texts, ArrayList sentIntents, ArrayList deliveryIntents) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// Resolved at run time; if the platform SmsManager lacks this seven-parameter
			// overload, getMethod throws and the catch reports failure.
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
			// The sixth argument is null and the slot goes last as a primitive int. Returns 0
			// whether or not sending succeeded; a failure is reported through the sent intents.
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
		// Every incoming message is attributed to slot 0.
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
