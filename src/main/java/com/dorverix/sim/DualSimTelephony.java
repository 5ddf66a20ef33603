/*
 * Adapts the shared dual-SIM base to devices that register a separate telephony service for each
 * slot. It fetches binder interfaces by service name and caches one TelephonyManager per slot,
 * taken from the application context. Slot 1 selects the second service names and any other slot
 * selects the first. Subscriber id and slot state come from the cached managers, while multipart
 * SMS goes through a reflective SmsManager overload that takes the slot last. initConfig stores
 * the column names and network values that the base class reads.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.log.LogFile;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class DualSimTelephony extends AbstractDualSim {

	
	@Override
	protected final Object getTelephonyObject(int simSlot) {
		// Only slot 1 maps to the second phone service; 0, negative or larger values all fall back
		// to the first.
		if (simSlot == 1) {
			return com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
		}
		else {
			return com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone1"));
		}
	}

	@Override
	protected final Object getPhoneService(int simSlot) {
		return getTelephonyManager(simSlot);
	}









	@Override
	public final Object getSmsService(int simSlot) {
		// As in getTelephonyObject, only slot 1 selects the second SMS service and every other
		// value selects the first.
		if (simSlot == 1) {
			return com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms2"));
		}
		else {
			return com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
		}
	}

	
	@Override
	public final String getSubscriberId3(int slot, Context context) {
		String subscriberId = null;
		// Any failure, including a null manager for a slot of 2 or more, yields null instead of an
		// exception.
		try {
			TelephonyManager tm = getTelephonyManager(slot);
			subscriberId = tm.getSubscriberId();
		} catch (Exception e) {
			e.getMessage();
			LogFile.flush();
		}
		return subscriberId;
	}

	
	/**
	 * Filled lazily on the first lookup, with index 0 and 1 holding the two slots. It stays
	 * non-null after that first call even if a lookup threw, so a failed entry is not fetched
	 * again.
	 */
	private TelephonyManager[] managers = null;


	private TelephonyManager getTelephonyManager(int simSlot) {
		if (managers == null) {
			try {

				managers = new TelephonyManager[2];

				managers[0] = (TelephonyManager)TelephonyUtils.appContext.getSystemService("phone1"); 

				managers[1] = (TelephonyManager)TelephonyUtils.appContext.getSystemService("phone2"); 

				if (managers != null) {
					if (managers.length > simSlot) return managers[simSlot];
				}
			} catch (Exception e) {
				e.getMessage();
				LogFile.flush();
			}
		}
		// A slot of 2 or more returns null.
		return (managers != null) && (managers.length > simSlot) ? managers[simSlot] : null;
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
	public final boolean isSlotEnabled(int slot) {
		TelephonyManager tm = getTelephonyManager(slot);
		// Only a present manager whose SIM state is READY counts as enabled; absent, locked or
		// unknown cards all report false.
		return (tm != null) && (tm.getSimState() == TelephonyManager.SIM_STATE_READY);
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
		// Converts the zero-based slot to one-based: 0 becomes 1, 1 becomes 2, and any other value
		// is returned unchanged.
		if (slot == 0) {
			slot = 1;
		} else if (slot == 1) {
			slot = 2;
		}
		return slot;
	}

	@Override
	public final int sendMultipartText(int slot, String receiver, String content, ArrayList msgs, ArrayList sent,
			ArrayList delivery) {

		try {
			android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
			// The seven-parameter overload is resolved at run time; where the platform class lacks
			// it, getMethod throws and the catch reports the failure.
			java.lang.reflect.Method method = smsManager.getClass().getMethod("sendMultipartTextMessage", new Class[] { String.class,
					String.class, ArrayList.class, ArrayList.class, ArrayList.class, String.class, Integer.TYPE });

			// The seventh argument is the slot as a primitive int and the sixth is null. Always
			// returns 0; a failure is reported through the sent intents.
			method.invoke(smsManager, new Object[] { receiver, content, msgs, sent, delivery, null, Integer.valueOf(slot) });
		} catch (Exception localException) {
			localException.printStackTrace();
			reportSendFailure(sent);
		}

		return 0;
	}

}
