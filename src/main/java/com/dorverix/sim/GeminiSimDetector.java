/*
 * Adapts a dual-SIM device whose phone manager has per-slot methods ending in MSMS and whose SMS
 * sending goes through the static GeminiSmsManager.sendMultipartTextMessageGemini. The constructor
 * resolves SmsMessage.getMessageSimId and that send method once by reflection, and later calls
 * reuse them. The phone manager and SMS manager are created on first use and cached in fields, so
 * all slots share one object and each per-slot query passes the slot number as its argument.
 * Failures are swallowed, and callers get null, false, -1 or the superclass value instead of an
 * exception.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class GeminiSimDetector extends AbstractDualSim {
	private Method geminiSendMethod;
	private Method getMessageSimIdMethod;
	private Class smsMessageClass;
	private Class geminiSmsManagerClass;
	private Object smsManager = null, telephonyManager = null;
	private Class[] geminiSendParamTypes;
	private Class[] noParamTypes;

	public GeminiSimDetector() {
		try {
			smsMessageClass = Class.forName("android.telephony.SmsMessage");
			noParamTypes = new Class[0];
			// These lookups run in order inside one try, so if this one fails the send method
			// below is never resolved and both method fields stay null.
			getMessageSimIdMethod = smsMessageClass.getMethod("getMessageSimId", noParamTypes);
			geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
			geminiSendParamTypes = new Class[] { String.class, String.class, ArrayList.class, int.class, ArrayList.class,
					ArrayList.class };
			geminiSendMethod = geminiSmsManagerClass.getMethod("sendMultipartTextMessageGemini", geminiSendParamTypes);
		} catch (Exception ex) {
		}
	}

	@Override
	public final String getSubscriberId3(int arg_sl, Context arg_cx) {
		String res = null;
		Object tm = getPhoneService(arg_sl);

		try {
			// Any Throwable yields null rather than an exception.
			res = (String) ReflectionUtils.invokeMethod(tm, "getSubscriberIdMSMS",
					new Object[] { Integer.valueOf(arg_sl) });
		} catch (Throwable t) {
		}

		return res;
	}

	private static com.android.internal.telephony.ITelephony getInternalTelephony() {
		com.android.internal.telephony.ITelephony res = null;

		try {
			res = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
		} catch (Exception r_ex) {
		}

		return res;
	}

	@Override
	protected final Object getPhoneService(int arg_sl) {
		// The slot is ignored and one manager is cached; if getSystemService throws, the field
		// stays null and the next call tries again.
		if (null == telephonyManager) {
			try {

				telephonyManager = TelephonyUtils.appContext.getSystemService("phone");
			} catch (Throwable t) {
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
			// If the per-slot call throws an Exception, the superclass operator is used instead.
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

				smsManager = SmsManager.getDefault();
			} catch (Throwable t) {
			}
		}

		return smsManager;
	}

	@Override
	protected final void initConfig() {
		msgExtraField = "sim_id";
		mmsExtraField = "sim_id";
		callLogExtraField = "sim_id";

		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		// Message and MMS slots are numbered from "0" and call-log slots from "1", so the first
		// SIM is "0" in messages but "1" in calls.
		callNetwork1 = "1";
		callNetwork2 = "2";
	}

	@Override
	public final boolean isSlotEnabled(int sl) {
		boolean status = false;
		try {
			Object telephonyManager = getPhoneService(sl);
			// The result is unboxed to int, so a null result throws, is caught below and reports
			// the slot as disabled; any state other than SIM_STATE_READY also gives false.
			int simState = (Integer) (ReflectionUtils.invokeMethod(telephonyManager, "getSimStateMSMS",
					new Object[] { Integer.valueOf(sl) }));
			if (simState == TelephonyManager.SIM_STATE_READY) {
				status = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public final int sendMultipartText(int subId, String dest, String msgText, ArrayList divMsgs, ArrayList sentPendIntents,
			ArrayList delPendIntents) {

		try {
			Object[] objarr = new Object[] { dest, msgText, divMsgs, subId, sentPendIntents, delPendIntents };
			// The send method is static, hence the null receiver, and the arguments must follow
			// geminiSendParamTypes, with subId in the int position. An unresolved method or failed
			// invoke ends in reportSendFailure, and the catch leaves the returned subId unchanged.
			geminiSendMethod.invoke((Object) null, objarr);
		} catch (Exception ex) {
			reportSendFailure(sentPendIntents);
		}

		return subId;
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
		int ret = -1;
		try {
			Object[] objarr = new Object[] {};
			// Returns -1 when getMessageSimId was not resolved or the call fails.
			ret = ((Integer) this.getMessageSimIdMethod.invoke(msg, objarr)).intValue();
		} catch (Exception ex) {
		}
		return ret;
	}

	@Override
	public final int mapSlot(Context context, int slot) {
		// Shifts the first two slots up by one: 0 becomes 1 and 1 becomes 2, while any other
		// value, such as -1 or 3, is returned unchanged.
		if (slot == 0) {
			slot = 1;
		} else if (slot == 1) {
			slot = 2;
		}
		return slot;
	}

}
