/*
 * Same approach as GeminiSimSlot: a shared, reflectively obtained MSimTelephonyManager receives
 * the slot as an argument, and sending uses the static
 * GeminiSmsManager.sendMultipartTextMessageGemini. Here, though, the phone binder is typed as
 * ITelephonyMSimAlt. detect must run before sendMultipartText, because only detect sets
 * sendMethod. Managers and the binder are fetched on first use and cached. Lookup failures are
 * swallowed without logging and leave the cache null, so the next call retries.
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
public final class MtkSimSlot extends AbstractDualSim {

	/**
	 * Cached MSimSmsManager; null until a getDefault call succeeds.
	 */
	private Object smsManager = null;
	/**
	 * The one MSimTelephonyManager used for every slot.
	 */
	private Object telephonyManager = null;
	/**
	 * "phone_msim" binder as ITelephonyMSimAlt, cached by loadPhone.
	 */
	private com.android.internal.telephony.remote.ITelephonyMSimAlt phone;
	private Class geminiClass;
	private Class[] geminiParamTypes;
	/**
	 * Written only by detect; null when the class or the exact six-parameter method cannot be
	 * resolved.
	 */
	private Method sendMethod;

	@Override
	protected final Object getTelephonyObject(final int i) {
		// The slot argument is ignored; both slots share one interface.
		return loadPhone();
	}

	@Override
	public final SimManager detect(final Context ctx, final boolean mtk) {
		// A null base result skips the probe, yet the Gemini lookup below still runs and null is
		// returned.
		SimManager si = super.detect(ctx, mtk);

		/*
		 * 检查当前支持双卡双待,必须通过 getSubscriberIdIMSI检测当前支持双卡双待
		 */
		if (si != null) {
			try {
				Object manager = getPhoneService(0);
				// Probe with slot 0. Only NoSuchMethodException rejects the implementation.
				ReflectionUtils.invokeMethod(manager, "getSubscriberId", new Object[] { 0 });
			} catch (NoSuchMethodException e) {
				// Returning early skips the Gemini lookup, leaving sendMethod unset.
				return null;
			} catch (Throwable e) {
				// other failures fall through to the Gemini lookup
			}
		}
		// Reached unless the probe found the method missing. If resolution fails, sendMethod
		// stays null.
		try {
			geminiClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
			// Exact parameter types for getMethod: the primitive int slot sits fourth, matching
			// the argument array built in sendMultipartText.
			geminiParamTypes = new Class[] {String.class, String.class,
					java.util.ArrayList.class, int.class,
					java.util.ArrayList.class, java.util.ArrayList.class };
			sendMethod = geminiClass.getMethod(
					"sendMultipartTextMessageGemini", geminiParamTypes);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return si;
	}

	@Override
	public final String getSubscriberId3(int slot, final Context context) {
		String str = null;
		// Any slot gets the same manager; the slot matters only as the getSubscriberId argument.
		Object telephony = getPhoneService(slot);
		try {
			str = (String) ReflectionUtils.invokeMethod(telephony, "getSubscriberId", new Object[] { slot });
		} catch (Throwable e) {
			// lookup failed, no IMSI
		}
		return str;
	}

	private com.android.internal.telephony.remote.ITelephonyMSimAlt loadPhone() {
		try {
			// The lookup runs only while phone is null; a throw or a null interface keeps it null
			// for a retry on the next call.
			if (phone == null) {
				IBinder binder = ServiceManagerProxy.getServiceBinder("phone_msim");
				phone = com.android.internal.telephony.remote.ITelephonyMSimAlt.Stub.asInterface(binder);
			}
		} catch (Throwable e) {
			// binder lookup failed, no phone interface
		}
		return phone;
	}

	@Override
	protected final Object getPhoneService(int simSlotPos) {
		try {
			// simSlotPos is not used; the first successful getDefault result is reused for all
			// slots.
			if (telephonyManager == null) {
				telephonyManager = ReflectionUtils.invokeStaticWithTypes(
						"android.telephony.MSimTelephonyManager", "getDefault",
						null, null);
			}
		} catch (Throwable e) {
			// class not present on this device
		}
		return telephonyManager;
	}

	@Override
	protected final Object getSmsService(int simSlotPos) {
		try {
			if (smsManager == null) {
				smsManager = ReflectionUtils.invokeStaticWithTypes(
						"android.telephony.MSimSmsManager", "getDefault", null,
						null);
			}
		} catch (Throwable e) {
			// class not present on this device
		}
		return smsManager;
	}

	@Override
	protected final void initConfig() {
		// Both slots share the field names and differ only in the "0" and "1" values.
		callLogExtraField = "subscription";
		msgExtraField = "sub_id";
		mmsExtraField = "sub_id";

		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		callNetwork1 = "0";

		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork2 = "1";

		// A non-zero hasColumn result for the call log's "subscription" column switches
		// callLogExtraField to "sub_id"; zero keeps "subscription".
		if (CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI,
				"subscription") != 0) {
			callLogExtraField = "sub_id";
		}

	}

	@Override
	public final boolean isSlotEnabled(int simSlotPos) {
		boolean result = false;
		try {
			Object manager = getPhoneService(simSlotPos);
			// A throw, or a null result failing the Integer unboxing, is caught and reported as
			// false; only SIM_STATE_READY is true.
			int simState = ((Integer) ReflectionUtils.invokeMethod(manager,
					"getSimState", new Object[] { simSlotPos })).intValue();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				result = true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	@Override
	public final int sendMultipartText(int fromSlot, String destAddr,
			String scAddr, ArrayList parts, ArrayList sentIntents,
			ArrayList deliveryIntents) {
		// fromSlot is boxed here and unboxed by invoke into the int parameter; the order must
		// match geminiParamTypes.
		Object[] arg = { destAddr, scAddr, parts, fromSlot, sentIntents, deliveryIntents };
		DebugLog.traceInfo("mtk_send_message:" + fromSlot);
		try {
			// Invoked with a null receiver. An unresolved sendMethod throws NullPointerException
			// here, and the catch reports it.
			sendMethod.invoke(null, arg);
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
		// Every incoming message is attributed to slot 0.
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context ctx, final int i) {
		// Example: 0 gives 1, 1 gives 2, and 3 stays 3.
		int slot = i;
		if (i == 0) {
			slot = 1;
		} else if (i == 1) {
			slot = 2;
		}
		return slot;
	}
}
