/*
 * Maps dual-SIM telephony onto the AbstractDualSim contract. It calls MSimTelephonyManager and
 * MSimSmsManager through reflection and sends multipart SMS through the static
 * GeminiSmsManager.sendMultipartTextMessageGemini. detect must run before sendMultipartText, since
 * detect alone resolves sendMethod. The managers and the phone binder are fetched on first use and
 * cached in fields. Queries pass the slot number as an argument to the one shared manager rather
 * than choosing a per-slot object.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 通过 MSimTelephonyManager 识别双卡,通过 GeminiSmsManager 发送短信
 */
public final class GeminiSimSlot extends AbstractDualSim {

	/**
	 * Cached MSimSmsManager; null until getSmsService's first successful lookup.
	 */
	private Object smsManager = null;
	/**
	 * One MSimTelephonyManager serves every slot; getPhoneService fills it on first use.
	 */
	private Object telephonyManager = null;
	/**
	 * Binder interface for the "phone_msim" service, cached by loadPhone.
	 */
	private com.android.internal.telephony.msim.ITelephonyMSim phone;
	private Class geminiClass;
	private Class[] geminiParamTypes;
	/**
	 * Set only in detect; stays null when GeminiSmsManager or its exact six-parameter method is
	 * absent.
	 */
	private Method sendMethod;

	@Override
	protected final Object getTelephonyObject(final int i) {
		return loadPhone();
	}

	@Override
	public final SimManager detect(final Context ctx, final boolean mtk) {
		// The base detection decides first; a null result skips the probe but still runs the
		// Gemini lookup.
		SimManager si = super.detect(ctx, mtk);
		if (si != null) {
			try {
				Object manager = getPhoneService(0);
				// Probe with slot 0. Only NoSuchMethodException rejects the implementation; success
				// and other failures go on to resolve the Gemini send method.
				ReflectionUtils.invokeMethod(manager, "getSubscriberId", new Object[] { 0 });
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				// Returning here skips the Gemini lookup, so sendMethod is never set.
				return null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// Reached unless the probe found the method missing. A failed resolution is logged and
		// leaves sendMethod null.
		try {
			geminiClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
			// getMethod needs an exact match: the primitive int slot is fourth, between parts and
			// the two intent lists, the same order that sendMultipartText builds.
			geminiParamTypes = new Class[] { String.class, String.class,
					java.util.ArrayList.class, int.class,
					java.util.ArrayList.class, java.util.ArrayList.class };
			sendMethod = geminiClass.getMethod(
					"sendMultipartTextMessageGemini", geminiParamTypes);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// When the base detect returned null, null is returned here even though the Gemini lookup
		// ran.
		return si;
	}

	@Override
	public final String getSubscriberId3(final int slot3, final Context context) {
		String number = null;
		// The slot picks nothing here; the shared manager comes back for any slot3, and the slot
		// reaches the device only as the getSubscriberId argument.
		Object manager = getPhoneService(slot3);
		try {
			number = (String) ReflectionUtils.invokeMethod(manager,
					"getSubscriberId", new Object[] { slot3 });
		} catch (Throwable e) {
			// Any Throwable from the reflective call leaves number null.
			e.printStackTrace();
		}
		return number;
	}

	private com.android.internal.telephony.msim.ITelephonyMSim loadPhone() {
		com.android.internal.telephony.msim.ITelephonyMSim currentPhone = null;
		try {
			// The lookup runs only while phone is null; a throw or a null interface leaves it
			// null, so a later call tries again.
			if (phone == null) {
				IBinder binder = ServiceManagerProxy
						.getServiceBinder("phone_msim");
				phone = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(binder);
			}
			currentPhone = phone;
		} catch (Throwable e) {
			// binder lookup failed, no phone interface
		}
		return currentPhone;
	}

	@Override
	protected final Object getPhoneService(final int slot3) {
		try {
			// getDefault is looked up only while the cache is empty; a failure is logged, null is
			// returned, and the next call retries.
			if (telephonyManager == null) {
				telephonyManager = ReflectionUtils.invokeStaticWithTypes(
						"android.telephony.MSimTelephonyManager", "getDefault",
						null, null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return telephonyManager;
	}

	@Override
	public final String getSimOperator(int simSlotPos) {
		String networkOperator = null;
		Object m = getPhoneService(simSlotPos);
		try {
			networkOperator = (String) ReflectionUtils.invokeMethod(m,
					"getSimOperator", new Object[] { simSlotPos });
		} catch (Exception e) {
			// Any Exception from the reflective getSimOperator(int) falls back to the base class's
			// getSimOperator for the same slot.
			networkOperator = super.getSimOperator(simSlotPos);
		}
		return networkOperator;
	}

	@Override
	protected final Object getSmsService(int slot3) {
		try {
			if (smsManager == null) {
				smsManager = ReflectionUtils.invokeStaticWithTypes(
						"android.telephony.MSimSmsManager", "getDefault", null,
						null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return smsManager;
	}

	@Override
	protected final void initConfig() {
		callLogExtraField = "subscription";
		msgExtraField = "sub_id";
		mmsExtraField = "sub_id";

		// Both slots use the same extra-field names; only the values differ, "0" for the first
		// slot and "1" for the second.
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		callNetwork1 = "0";

		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork2 = "1";

		// A non-zero result from hasColumn for the call log's "subscription" column switches the
		// field to "sub_id"; zero keeps "subscription".
		if (CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, "subscription") != 0) {
			callLogExtraField = "sub_id";
		}

	}

	@Override
	public final boolean isSlotEnabled(int i) {
		boolean result = false;
		try {
			// A failed call, or a null result failing the Integer unboxing, lands in the catch and
			// gives false; only SIM_STATE_READY counts as enabled.
			int simState = ((Integer) ReflectionUtils.invokeMethod(getPhoneService(i), "getSimState", new Object[] { i })).intValue();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				result = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	@Override
	public final int sendMultipartText(int fromSlot, String destAddr, String scAddr, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
		// The element order follows geminiParamTypes. fromSlot is boxed to Integer here, and
		// invoke unboxes it for the int parameter.
		Object[] args = { destAddr, scAddr, parts, fromSlot, sentIntents, deliveryIntents };
		DebugLog.traceInfo("mtk_send_message:" + fromSlot);
		try {
			// Invoked with a null receiver. If detect never resolved sendMethod, this throws
			// NullPointerException, and the catch reports it.
			sendMethod.invoke(null, args);
		} catch (Exception e) {
			reportSendFailure(sentIntents);
		}
		// Returns 0 whether or not the send went through; a failure goes to the sent intents.
		return 0;
	}

	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}

	@Override
	public final int getSimSlot(SmsMessage msg) {
		// Every message is reported as slot 0, whatever msg holds.
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context ctx, final int i) {
		// Converts to a one-based number: 0 gives 1 and 1 gives 2; any other value, such as 5 or
		// -1, comes back unchanged.
		int slot = i;
		if (i == 0) {
			slot = 1;
		} else if (i == 1) {
			slot = 2;
		}
		return slot;
	}
}
