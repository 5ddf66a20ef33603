/*
 * Reaches each SIM slot through its own TelephonyManager and SmsManager, obtained by reflectively
 * calling the static getDefault(int) with 0 and with 1. It also holds ITelephony binders for the
 * services "phone0" and "phone1". Each set is built once on first use and cached in a two-element
 * array indexed by slot. Unlike the shared-manager slots, most queries let the slot choose which
 * object to call.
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

import java.util.ArrayList;

/**
 * 通过按卡槽索引获取的 TelephonyManager / SmsManager 实现双卡
 *
 */
public final class IndexedSimSlot extends AbstractDualSim {

	/**
	 * Index 0 holds the first slot's object and index 1 the second's; an entry stays null when its
	 * lookup failed.
	 */
	private SmsManager[] smsManagers = null;
	private TelephonyManager[] telephonyManagers = null;
	private com.android.internal.telephony.ITelephony[] phones = null;
	
	@Override
	public final Object getTelephonyObject(int i) {
		// Delegates to getPhoneAt, so i must be 0 or 1.
		return getPhoneAt(i);
	}
	
	@Override
	public final Object getPhoneService(int simSlotPos) {
		return getTelephonyManagerAt(simSlotPos);
	}

	@Override
	public final String getSubscriberId3(final int slot, final Context ctx) {
		String result = null;
		TelephonyManager phone2 = getTelephonyManagerAt(slot);
		try {
			// The slot has already chosen the manager, so no index is passed to getSubscriberId;
			// any Throwable leaves result null.
			result = (String) ReflectionUtils.invokeNoArgMethod(phone2, "getSubscriberId");
		} catch (Throwable e) {
			// lookup failed, no IMSI
		}
		return result;
	}

	private com.android.internal.telephony.ITelephony getPhoneAt(final int i) {
		// Built only once. If the "phone0" lookup throws, neither entry is set; if "phone1"
		// throws, only index 0 is. Missing entries are never retried.
		if (phones == null) {
			phones = new com.android.internal.telephony.ITelephony[2];
			try {
				IBinder binder1 = ServiceManagerProxy.getServiceBinder("phone0");
				phones[0] = com.android.internal.telephony.ITelephony.Stub.asInterface(binder1);
				
				IBinder binder2 = ServiceManagerProxy.getServiceBinder("phone1");
				phones[1] = com.android.internal.telephony.ITelephony.Stub.asInterface(binder2);
			} catch (Throwable e) {
				// services not present on this device
			}
		}
		// There is no bounds check: an i other than 0 or 1 throws ArrayIndexOutOfBoundsException
		// to the caller.
		return phones[i];
	}

	private TelephonyManager getTelephonyManagerAt(final int slot) {
		if (telephonyManagers == null) {
			try {
				// The array is assigned before either call, so a throw from getDefault keeps a
				// partly filled array, and later calls do not rebuild it.
				telephonyManagers = new TelephonyManager[2];

				telephonyManagers[0] = (TelephonyManager) ReflectionUtils.invokeStatic(
						"android.telephony.TelephonyManager",
						"getDefault",
						new Object[] { 0 });
				
				telephonyManagers[1] = (TelephonyManager) ReflectionUtils.invokeStatic(
						"android.telephony.TelephonyManager",
						"getDefault",
						new Object[] { 1 });
			} catch (Throwable e) {
				// getDefault(int) not present on this device
			}
		}
		// Guards the index: slot 2 fails length > slot, and -1 fails slot >= 0; both return null.
		if (telephonyManagers != null && slot >= 0 && telephonyManagers.length > slot) {
			return telephonyManagers[slot];
		}
		return null;
	}

	@Override
	public final Object getSmsService(final int slot) {
		if (smsManagers == null) {
			try {
				// Same build-once rule as getTelephonyManagerAt: an entry whose getDefault(int)
				// threw stays null for good.
				smsManagers = new SmsManager[2];

				smsManagers[0] = (SmsManager) ReflectionUtils.invokeStatic(
						"android.telephony.SmsManager",
						"getDefault",
						new Object[] { 0 });
				
				smsManagers[1] = (SmsManager) ReflectionUtils.invokeStatic(
						"android.telephony.SmsManager",
						"getDefault",
						new Object[] { 1 });
			} catch (Throwable e) {
				// getDefault(int) not present on this device
			}
		}
		if (smsManagers != null && slot >= 0 && smsManagers.length > slot) {
			return smsManagers[slot];
		}
		return null;
	}

	@Override
	protected final void initConfig() {
		// The call-log field is fixed at "subtype", with no column check.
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
	public final boolean isSlotEnabled(final int i) {
		boolean result = false;
		try {
			Object manager = getTelephonyManagerAt(i);
			// The slot selects the manager and is also passed to getSimState. A failed call or a
			// null result ends in the catch, which returns false.
			int simState = ((Integer) ReflectionUtils.invokeMethod(manager,
					"getSimState", new Object[] { i })).intValue();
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
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context ctx, final int i) {
		// 0 becomes 1 and 1 becomes 2; any other value passes through unchanged.
		int simSlotPos = i;
		if (simSlotPos == 0){
			simSlotPos = 1;
		} else if (simSlotPos == 1) {
			simSlotPos = 2;
		}
		return simSlotPos;
	}

	@Override
	public final int sendMultipartText(int fromSlot,
			String destAddr, String scAddr, ArrayList parts,
			ArrayList sentIntents, ArrayList deliveryIntents) {
		return 0;
	}
	
}
