/*
 * Gives dual-SIM access where message, MMS and call records name a SIM by an id derived from its
 * ICCID rather than by its slot. The constructor registers a SimIdObserver that calls updateSimIds
 * on every change, and initConfig calls it once, so the per-slot network values follow the current
 * SIM ids. Slot queries go by reflection to one shared MSimTelephonyManager. detect accepts the
 * device only when that manager has a getSubscriberId that takes a slot.
 */
package com.dorverix.sim;

import android.content.Context;
import android.database.ContentObserver;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class SimIdProvider extends AbstractDualSim {

	private Object msimSmsManager;
	private Object msimTelephonyManager;
	private ContentObserver simIdObserver;

	public SimIdProvider() {
		msimSmsManager = null;
		msimTelephonyManager = null;
		simIdObserver = null;

		try {
			// Registration failures are swallowed, and the provider then works without automatic
			// refresh of the SIM ids.
			simIdObserver = new SimIdObserver(this, null);
			TelephonyUtils.registerSimObserver(simIdObserver);
		} catch (Throwable t) {
		}
	}

	private String getSimIccId(int simSlotPos) {
		String iccid = null;
		try {
			Object mTelephonyManager = getPhoneService(simSlotPos);
			// Reads the slot's serial number (ICCID) by reflection, and gives null when the call
			// throws.
			iccid = (String) ReflectionUtils.invokeMethod(mTelephonyManager,
					"getSimSerialNumber",
					new Object[] { Integer.valueOf(simSlotPos) });
		} catch (Throwable t) {
			iccid = null;
		}
		return iccid;
	}

	private int getSimId(int simSlotPos) {
		int simId = -1;
		String iccidString = getSimIccId(simSlotPos);
		// When there is no ICCID, or TelephonyUtils cannot map it to an index, the result falls
		// back to the default SIM slot.
		if (iccidString != null)
			simId = TelephonyUtils.getSlotIndexByIccId(iccidString);
		if (simId < 0)
			simId = TelephonyUtils.getDefaultSimSlot();
		return simId;
	}

	final void updateSimIds() {
		int slot1 = getSimId(0);
		int slot2 = getSimId(1);

		// A negative id falls back to the slot's own index. Example: ids 2 and -1 give "2" for
		// every slot-1 field and "1" for every slot-2 field.
		msgNetwork1 = mmsNetwork1 = callNetwork1 = slot1 >= 0 ? String
				.valueOf(slot1) : "0";
		msgNetwork2 = mmsNetwork2 = callNetwork2 = slot2 >= 0 ? String
				.valueOf(slot2) : "1";
	}

	@Override
	public SimManager detect(Context context, boolean extend) {
		SimManager instance = super.detect(context, extend);
		if (instance == null) {
			return null;
		}
		int simSlotPos = 0;
		Object phoneService = getPhoneService(simSlotPos);
		try {
			// Only NoSuchMethodException rejects the device; any other failure of the probe keeps
			// the instance.
			ReflectionUtils.invokeMethod(phoneService,
					"getSubscriberId", new Object[] { simSlotPos });
		} catch (NoSuchMethodException nEx) {
			return null;
		} catch (Throwable t) {
		}
		return instance;
	}

	@Override
	public String getSimOperator(int slot) {

		try {
			Object mTelephonyManager = getPhoneService(slot);
			// A successful call's result is returned as it is, even null or empty. Only an
			// exception consults the fallback detector, whose answer counts only when non-empty,
			// and after that the inherited lookup.
			String s = (String) ReflectionUtils.invokeMethod(mTelephonyManager, "getSimOperator", new Object[] { slot });
			return s;
			
		} catch (Exception e) {
			if (TextUtils.isEmpty(null)) {
				SimManager fallbackDetector = SimDetectorFactory.getFallbackDetector();
				if (fallbackDetector != null) {
					String s = fallbackDetector.getSimOperator(slot);
					if (!TextUtils.isEmpty(s)) {
						return s;
					}
				}
			}
			return super.getSimOperator(slot);
		}
	}

	@Override
	protected final Object getPhoneService(int slot) {
		if (msimTelephonyManager == null) {
			try {
				msimTelephonyManager = ReflectionUtils.invokeStaticWithTypes(
					"android.telephony.MSimTelephonyManager", "getDefault", null, null);
			} catch (Throwable t) {
			}
		}
		return msimTelephonyManager;
	}

	@Override
	protected final Object getTelephonyObject(int slot) {
		// Binds "phone_msim" again on every call and uses it for every slot.
		return com.android.internal.telephony.remote.ITelephonyMSimAlt.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone_msim"));
	}

	@Override
	protected final Object getSmsService(int slot) {
		if (msimSmsManager == null) {
			try {
				msimSmsManager = ReflectionUtils.invokeStaticWithTypes(
					"android.telephony.MSimSmsManager", "getDefault", null, null);
			} catch (Throwable t) {
			}
		}
		return msimSmsManager;
	}

	@Override
	protected final void initConfig() {
		callLogExtraField = "simid";
		msgExtraField = "sim_id";
		mmsExtraField = "sim_id";
		// Network values are computed here rather than fixed, and the observer recomputes them
		// later.
		updateSimIds();
	}

	@Override
	public boolean isSlotEnabled(int slot) {
		try {
			Object mTelephonyManager = getPhoneService(slot);
			// Enabled only for SIM_STATE_READY; any exception, including a null state being
			// unboxed, gives false.
			boolean ready = ((Integer) ReflectionUtils.invokeMethod(
				mTelephonyManager, "getSimState", new Object[] { Integer
					.valueOf(slot) })).intValue() == TelephonyManager.SIM_STATE_READY;
			return ready;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int sendMultipartText(int simSlot, String smscAddress, String destAddress,
			ArrayList mSmsHeader, ArrayList parts,
			ArrayList sentIntent) {
		return 0;
	}

	@Override
	public String getSubscriberId3(int slotIndex, Context context) {
		String imsi = null;

		Object mTelephonyManager = getPhoneService(slotIndex);
		try {
			imsi = (String) ReflectionUtils.invokeMethod(mTelephonyManager,
				"getSubscriberId", new Object[] { slotIndex });
		} catch (Throwable t) {
		}

		return imsi;
	}

	@Override
	public String getSimIdColumn() {
		return "sim_id";
	}

	@Override
	public int getSimSlot(SmsMessage m) {
		return 0;
	}

	@Override
	public String getExtraKey() {
		return null;
	}

	@Override
	public int mapSlot(Context context, int slot) {
		// 0 becomes 1 and 1 becomes 2, while other values pass through.
		if (slot == 0)
			slot = 1;
		else if (slot == 1)
			slot = 2;
		return slot;
	}

}
