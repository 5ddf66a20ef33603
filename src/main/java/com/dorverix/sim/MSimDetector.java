/*
 * Adapts a dual-SIM device that exposes MSimTelephonyManager and MSimSmsManager, each obtained
 * reflectively through its static getDefault and cached on first use. detect accepts the
 * superclass result only if the phone manager has a getSubscriberId taking a slot number, and the
 * per-slot queries pass the slot as that argument. initConfig picks the call-log slot values by
 * probing existing call-log rows.
 */
package com.dorverix.sim;

import android.content.Context;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class MSimDetector extends AbstractDualSim {
	private Object smsManager = null, telephonyManager = null;

	@Override
	public final SimManager detect(Context context, boolean flag) {
		SimManager det = super.detect(context, flag);
		if (det != null) {
			// A NoSuchMethodException from this probe rejects the detector by returning null; any
			// other Throwable, such as a failed call, keeps the result.
			Object telephonyManager = getPhoneService(0);
			try {
				ReflectionUtils.invokeMethod(telephonyManager, "getSubscriberId", new Object[] { Integer.valueOf(0) });
			} catch (NoSuchMethodException nme) {
				det = null;
			} catch (Throwable t) {
			}
		}
		return det;
	}

	@Override
	public final String getSubscriberId3(int arg_sl, Context arg_cx) {
		String res = null;
		Object tm = getPhoneService(arg_sl);

		try {
			res = (String) ReflectionUtils.invokeMethod(tm, "getSubscriberId", new Object[] { Integer.valueOf(arg_sl) });
		} catch (Exception ex) {
		}

		return res;
	}

	private static com.android.internal.telephony.msim.ITelephonyMSim getInternalTelephony() {
		com.android.internal.telephony.msim.ITelephonyMSim res = null;

		try {
			// Binds to the "phone_msim" service; on any Exception the result is null.
			res = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone_msim"));
		} catch (Exception r_ex) {
		}

		return res;
	}

	@Override
	protected final Object getPhoneService(int arg_sl) {
		if (null == telephonyManager) {
			try {

				// Both managers are cached in fields and the slot argument is ignored; while
				// creation throws, the field stays null and each call tries again.
				telephonyManager = ReflectionUtils.invokeStaticWithTypes(
						"android.telephony.MSimTelephonyManager" ,"getDefault", null,null);
			} catch (Exception t) {
			}
		}

		return telephonyManager;
	}


	@Override
	protected final Object getTelephonyObject(int arg_sl) {
		return getInternalTelephony();
	}

	@Override
	public final String getSimOperator(int arg_sl) {
		String rInf = null;
		Object ttm = getPhoneService(arg_sl);

		try {
			// On any Exception the superclass operator is returned instead.
			rInf = (String) ReflectionUtils.invokeMethod(ttm, "getSimOperator", new Object[] { Integer.valueOf(arg_sl) });
		} catch (Exception ex) {
			rInf = super.getSimOperator(arg_sl);
		}

		return rInf;
	}

	@Override
	protected final Object getSmsService(int arg_sl) {
		if (null == smsManager) {
			try {

				smsManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault",
						(Object[]) null, (Class[]) null);
			} catch (Throwable t) {
			}
		}

		return smsManager;
	}

	@Override
	protected final void initConfig() {
		callLogExtraField = "subscription";
		msgExtraField = "sub_id";
		mmsExtraField = "sub_id";

		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		callNetwork1 = "0";
		mmsNetwork2 = "1";
		msgNetwork2 = "1";

		callNetwork2 = "1";

		// The defaults above number call slots from "0"; they move to "1" and "2" only when the
		// probe for "0" finds no call-log row and the probe for "2" finds one.
		if (!CursorQueries.hasMatchingRow(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, callLogExtraField, "0", "0")
				&& CursorQueries.hasMatchingRow(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, callLogExtraField, "2", "2")) {
			callNetwork1 = "1";
			callNetwork2 = "2";
		}
	}

	@Override
	public final boolean isSlotEnabled(int sl) {

		Object tm = getPhoneService(sl);
		// Without a manager the slot counts as disabled; otherwise it is enabled only when
		// getSimState returns SIM_STATE_READY, and any failure also gives false.
		if (tm != null) {
			try {
				return (((Integer) ReflectionUtils.invokeMethod(tm, "getSimState", new Object[] { Integer.valueOf(sl) }))
						.intValue() == TelephonyManager.SIM_STATE_READY);
			} catch (Exception e) {

			}
		}

		return false;
	}

	@Override
	public final int sendMultipartText(int subId, String dest, String msgText, ArrayList divMsgs, ArrayList sentPendIntents,
			ArrayList delPendIntents) {
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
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
	public final int mapSlot(Context context, int slot) {
		// 0 becomes 1 and 1 becomes 2; other values, such as -1, pass through unchanged.
		if (slot == 0) {
			slot = 1;
		} else if (slot == 1) {
			slot = 2;
		}
		return slot;
	}

}
