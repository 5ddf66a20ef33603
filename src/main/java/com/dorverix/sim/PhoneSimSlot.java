/*
 * Handles both slots through the default TelephonyManager from the app context. It calls that
 * manager's int-argument getSubscriberId and getSimState by reflection. Sending goes through
 * MSimSmsManager's sendMultipartTextMessage. detect rejects the device when getSubscriberId(int)
 * is missing. The telephony manager, SMS manager and ITelephony binder are created on first use
 * and cached in fields.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

/**
 * 实现双卡,卡一卡二各一个SIM
 */
public final class PhoneSimSlot extends AbstractDualSim {

	/**
	 * Cached MSimSmsManager; stays null while its getDefault lookup fails.
	 */
	private Object smsManager = null;
	/**
	 * The context's default TelephonyManager, shared by both slots.
	 */
	private TelephonyManager telephonyManager = null;
	private com.android.internal.telephony.ITelephony phone = null;

	@Override
	public final Object getTelephonyObject(int simSlotPos) {
		if (phone == null) {
			// There is no try block here, so a failing lookup propagates to the caller. A null
			// interface leaves phone null for another attempt.
			IBinder binder = ServiceManagerProxy.getServiceBinder(Context.TELEPHONY_SERVICE);
			phone = com.android.internal.telephony.ITelephony.Stub.asInterface(binder);
		}
		return phone;
	}
	
	@Override
	public final Object getPhoneService(int simSlotPos) {
		return loadTelephonyManager();
	}
	
	@Override
	public final SimManager detect(final Context context, final boolean zte) {
		SimManager si = super.detect(context, zte);
		if (si != null) {
			try {
				// The probe calls getSubscriberId with 1 on the default manager; only
				// NoSuchMethodException rejects the device.
				ReflectionUtils.invokeMethod(loadTelephonyManager(),"getSubscriberId",new Object[] { 1 });
			} catch (NoSuchMethodException e) {
				// Null here lets SimSlotChain fall through to IndexedSimSlot.
				si = null;
			} catch (Throwable e) {
				// other failures keep the detected manager
			}
		}
		return si;
	}
	
	@Override
	public final String getSubscriberId3(int simSlotPos, final Context context) {
		String number = null;
		TelephonyManager m = loadTelephonyManager();
		try {
			// The int overload is reached only through reflection; simSlotPos is its argument, and
			// any Throwable leaves number null.
			number = (String) ReflectionUtils.invokeMethod(m, "getSubscriberId",new Object[] { simSlotPos });
		} catch (Throwable e) {
			// lookup failed, no IMSI
		}
		return number;
	}
	
	private TelephonyManager loadTelephonyManager() {
		// getSystemService on TelephonyUtils.appContext; a throw is swallowed and the field stays
		// null, so the next call retries.
		if (telephonyManager == null) {
			try {
				telephonyManager = (TelephonyManager) TelephonyUtils.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			} catch (Throwable e) {
				// service unavailable
			}
		}
		return telephonyManager;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final Object getSmsService(int simSlotPos) {
		if (smsManager == null) {
			try {
				String className = "android.telephony.MSimSmsManager";
				smsManager = ReflectionUtils.invokeStaticWithTypes(className, "getDefault", null, null);
			} catch (Throwable e) {
				// class not present on this device
			}
		}
		return smsManager;
	}

	@Override
	protected final void initConfig() {
		// Field names are fixed, with no call-log column check.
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
	
	@Override
	public final boolean isSlotEnabled(int i) {
		boolean result = false;
		try {
			// The slot goes to getSimState as an argument. A failed call or a null result is
			// caught and gives false.
			int simState = ((Integer) ReflectionUtils.invokeMethod(loadTelephonyManager(), "getSimState", new Object[] { i })).intValue();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				result = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}
	
	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}
	@Override
	public final int getSimSlot(SmsMessage msg) {
		// Always slot 0, regardless of msg.
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}
	
	@Override
	public final int mapSlot(Context ctx, final int i) {
		// 0 maps to 1 and 1 to 2; anything else is returned unchanged.
		int slot = i;
		if (i == 0) {
			slot = 1;
		} else if (i == 1) {
			slot = 2;
		}
		return slot;
	}

	@Override
	public final int sendMultipartText(int fromSlot, String destAddr, String scAddr, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
		try {
			// MSimSmsManager's send takes the slot last, after the intent lists.
			ReflectionUtils.invokeMethodWithTypes(getSmsService(fromSlot), "sendMultipartTextMessage",
					new Class[] { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, int.class },
					new Object[] { destAddr, scAddr, parts, sentIntents, deliveryIntents, fromSlot });
		} catch (Throwable e) {
			// Any Throwable from the lookup or the send is passed to reportSendFailure; 0 is
			// returned either way.
			reportSendFailure(sentIntents);
		}
		return 0;
	}
	
}
