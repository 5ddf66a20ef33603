/*
 * Adapts the dual-SIM base class to a multi-SIM phone reached by reflection. The telephony and SMS
 * managers come from static getDefault calls and take the slot index as an argument, and the
 * telephony object is a binder interface for the phone_msim service. detect keeps the adapter
 * unless the per-slot getSubscriberId is missing, so the detector chain can try the next adapter.
 * initConfig uses 0 and 1 as the slot values for all three record kinds, and swaps the call-log
 * pair for one device model.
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
 * A helper class that allows us to access to some hidden methods in a MSIM supported phone.
 */
public final class MSimSimInfo
	extends AbstractDualSim
{
	private Object smsManager = null;
	private Object telephonyManager = null;
	
	public MSimSimInfo() {
		super();
	}
	
	@Override
	protected final Object getTelephonyObject(int mode) {
		return getITelephonyMSim();
	}
	
	@Override
	public final SimManager  detect(Context context, boolean compatibileTest) {
		SimManager adapter = super.detect(context, compatibileTest);
		
		if(adapter != null) {
			// the per-slot getSubscriberId must exist
			Object telephony = getPhoneService(0);
			try {
				// Only a NoSuchMethodException rejects the adapter; any other throwable keeps it.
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
			// The slot selects the SIM as the argument to the shared manager; a failure is printed
			// and gives null.
			strSub = (String)ReflectionUtils.invokeMethod(telephony, "getSubscriberId", new Object[] { simSlotPos});
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return strSub;
	}
	
	/**
	 * Not cached: the binder is looked up on every call, and null comes back when the lookup
	 * throws.
	 */
	private com.android.internal.telephony.msim.ITelephonyMSim getITelephonyMSim() {
		com.android.internal.telephony.msim.ITelephonyMSim iTelephonyMSim = null;

		try {
			IBinder binder = ServiceManagerProxy.getServiceBinder("phone_msim");
			iTelephonyMSim = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(binder);
			return iTelephonyMSim;
		} catch (Throwable e) {
			Object[] args = { tag, "getITelephonyMSim path=", TelephonyUtils.getMsimInterfaceDescriptor(), e};
		}

		return iTelephonyMSim;
	}
	
	@Override
	protected final Object getPhoneService(int simSlotPos) {
		// Calls getDefault on every call; if it throws, whatever an earlier call stored is
		// returned, which is null the first time.
		Object telephonyManager = this.telephonyManager;
		try {
			this.telephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class<?>[]) null);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return this.telephonyManager;
	}
	
	@Override
	public final String getSimOperator(int simSlotPos) {
		String simOperator = null;
		Object telephony = getPhoneService(simSlotPos);
		try {
			simOperator = (String) ReflectionUtils.invokeMethod(telephony, "getSimOperator", new Object[] { simSlotPos});
		} catch (Exception e) {
			simOperator = super.getSimOperator(simSlotPos);
		}
		return simOperator;
	}

	@Override
	protected final Object getSmsService(int mode) {
		// The SMS manager is cached after the first success; while it is still null, each call
		// retries getDefault.
		if (null == smsManager) {
			try {
				smsManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class<?>[]) null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return smsManager;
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
		// Both strings must be non-null. The lowercase substring checks then match one device, for
		// which the call-log values become "1" for the first slot and "0" for the second, while
		// message and MMS values stay 0 and 1.
		if (model != null && manufacturer != null) {
			model = model.toLowerCase();
			manufacturer = manufacturer.toLowerCase();
			if (manufacturer.indexOf("changhong") >= 0
					&& model.indexOf("changhongc600") >= 0) {
				this.callNetwork1 = "1";
				this.callNetwork2 = "0";
			}
		}
	}
	
	@Override
	public final boolean isSlotEnabled(int simSlotPos) {
		Object telephony = getPhoneService(simSlotPos);
		
		try {
			// The null check skips the call when no manager could be obtained; a null or
			// non-Integer result still throws, is caught and gives false.
			if (telephony != null && (Integer)ReflectionUtils.invokeMethod(telephony, "getSimState", new Object[]{simSlotPos}) == TelephonyManager.SIM_STATE_READY) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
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

	@Override
	public final int sendMultipartText(int simSlotPos, String destinationAddress, String scAddress,
			ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
		return 0;
	}
	
}
