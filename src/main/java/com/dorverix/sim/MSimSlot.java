/*
 * Serves both SIM slots through one MSimTelephonyManager and one MSimSmsManager. Each comes from
 * its class's static getDefault by reflection, is cached in a field, and receives the slot number
 * as a query argument. detect keeps the base result unless probing getSubscriberId(int) throws
 * NoSuchMethodException. The phone binder, unlike the managers, is looked up again on every call.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;

import java.util.ArrayList;

/**
 * 通过 MSimTelephonyManager / MSimSmsManager 实现双卡
 */
public final class MSimSlot extends AbstractDualSim {

	private Object smsManager = null;
	private Object msTelephonyManager = null;
	private com.android.internal.telephony.msim.ITelephonyMSim phone = null;
	
	@Override
	public final Object getTelephonyObject(int i) {
		// Each call does a fresh binder lookup through loadPhone, whatever i is.
		return loadPhone();
	}
	
	@Override
	public final SimManager detect(final Context ctx, final boolean m) {
		SimManager si = super.detect(ctx, m);
		if (si != null) {
			try {
				// The probe passes 1 rather than 0; getPhoneService ignores its argument, so only
				// this value reaches the device.
				ReflectionUtils.invokeMethod(getPhoneService(0),"getSubscriberId",new Object[] { 1 });
			} catch (NoSuchMethodException e) {
				// A null result makes SimSlotChain try PhoneSimSlot next.
				si = null;
			} catch (Throwable e) {
				// other failures keep the detected manager
			}
		}
		return si;
	}
	
	@Override
	public final String getSubscriberId3(final int slot3, final Context context) {
		String result = null;
		Object phone2 = getPhoneService(slot3);
		try {
			// The same manager serves every slot; slot3 reaches the device only as the
			// getSubscriberId argument.
			result = (String) ReflectionUtils.invokeMethod(phone2, "getSubscriberId",new Object[] { slot3 });
		} catch (Throwable e) {
			// lookup failed, no IMSI
		}
		return result;
	}
	
	@Override
	public final int sendMultipartText(final int fromSlot, final String destAddr, final String scAddr, final ArrayList parts, final ArrayList sentIntents, final ArrayList deliveryIntents) {
		return -1;
	}
	
	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}
	
	@Override
	protected final void initConfig() {
		// Names are fixed, with no call-log column check: "0" for the first slot, "1" for the
		// second.
		callLogExtraField = "subtype";
		msgExtraField = "sub_id";
		mmsExtraField = "sub_id";
		
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		callNetwork1 = "0";
		
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork2 = "1";
	}

	private com.android.internal.telephony.msim.ITelephonyMSim loadPhone() {
		com.android.internal.telephony.msim.ITelephonyMSim currentPhone = phone;
		try {
			// There is no cache check: every call queries "phone_msim" and overwrites phone, so a
			// later success replaces an earlier value.
			IBinder binder = ServiceManagerProxy.getServiceBinder("phone_msim");
			phone = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(binder);
		} catch (Throwable e) {
			// binder lookup failed; the previous value stays
		}
		return phone;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Object getPhoneService(int slot3) {
		try {
			// A failed getDefault leaves the field null, so the next call tries again.
			if (msTelephonyManager == null) {
				String className = "android.telephony.MSimTelephonyManager";
				msTelephonyManager = ReflectionUtils.invokeStaticWithTypes(
						className, "getDefault", null, null);
			}
		} catch (Throwable e) {
			// class not present on this device
		}
		return msTelephonyManager;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final Object getSmsService(int  slot) {
		if (smsManager == null) {
			try {
				String className = "android.telephony.MSimSmsManager";
				smsManager = ReflectionUtils.invokeStaticWithTypes(className,
						"getDefault", null, null);
			} catch (Throwable e) {
				// class not present on this device
			}
		}
		return smsManager;
	}

	@Override
	public final boolean isSlotEnabled(int slot3) {
		boolean isReady = false;
			try {
				Object manager = getPhoneService(slot3);
				// A failed call, or a null result failing the unboxing, is caught and yields
				// false; only SIM_STATE_READY gives true.
				int simState = ((Integer) ReflectionUtils.invokeMethod(manager,
						"getSimState", new Object[] { slot3 })).intValue();
				if (simState == TelephonyManager.SIM_STATE_READY)
				isReady = true;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		return isReady;
	}

	@Override
	public final int mapSlot(Context ctx, int i) {
		// 0 maps to 1 and 1 to 2; other values are returned as given.
		int slot = i;
		if (i == 0) {
			slot = 1;
		} else if (i == 1) {
			slot = 2;
		}
		return slot;
	}

	@Override
	public final int getSimSlot(SmsMessage msg) {
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}
	
}
