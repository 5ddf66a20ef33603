/*
 * Adapts the dual-SIM base to a device with per-slot TelephonyManager overloads reached by
 * reflection, and sends multipart SMS through the static sendMultipartTextMessageGemini method
 * found in detect. detect must therefore run before sendMultipartText: it keeps the base result
 * unless the getSubscriberId(int) probe reports a missing method, then stores the GeminiSmsManager
 * class, its parameter types and the Method in fields. The TelephonyManager and phone interface
 * are cached after their first lookup, while the SMS interface is fetched on each call.
 */
package com.dorverix.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class MtkSimSupport extends AbstractDualSim {
	private Object telephonyManager = null;
	private com.android.internal.telephony.ITelephony phoneInterface;
	private Class<?> geminiSmsClass = null;
	private Method sendMethod = null;
	private Class[] sendParamTypes = null;

	@Override
	public final SimManager detect(Context context, boolean hasPermissionReadSms) {
		// A null base result skips the probe but still reaches the GeminiSmsManager lookup, so
		// sendMethod can be set even when detect returns null.
		SimManager sm = super.detect(context, hasPermissionReadSms);
		if (sm != null) {
			// Probe for the per-slot getSubscriberId(int) overload
			try {
				Object phone = getPhoneService(0);
				int getTechSimId0 = 0;
				Object getTechSimId0params[] = new Object[1];
				getTechSimId0params[0] = Integer.valueOf(getTechSimId0);
				ReflectionUtils.getDeclaredMethods2(phone);
				// Only a NoSuchMethodException returns null. Other failures fall through to the
				// lookup and leave sm unchanged.
				ReflectionUtils.invokeMethod(phone, "getSubscriberId", getTechSimId0params);
			} catch (NoSuchMethodException ex) {
				Object[] logArgs = { "detect NoSuchMethodException e=" + ex };
				return null;
			} catch (Throwable e) {
				Object[] logArgs = { "detect exception e=" + e };
			}
		}
		// Reached unless the probe found the method missing; sm is returned unchanged. If the
		// class or method is missing, sendMethod stays null.
		try {
			this.geminiSmsClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
			this.sendParamTypes = new Class[] { String.class, String.class, ArrayList.class, Integer.TYPE,
					ArrayList.class, ArrayList.class };
			this.sendMethod = this.geminiSmsClass.getMethod("sendMultipartTextMessageGemini", this.sendParamTypes);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return sm;
	}

	@Override
	public final String getSubscriberId3(int mSimSlotPos, Context context) {

		String imsi = null;
		Object phone = getPhoneService(mSimSlotPos);
		try {

			// Any failure, such as a missing overload, leaves imsi null.
			imsi = (String) ReflectionUtils.invokeMethod(phone,
					"getSubscriberId", new Object[] {
							Integer.valueOf(mSimSlotPos) });
		} catch (Throwable e) {
		}
		return imsi;
	}
	
	
	private com.android.internal.telephony.ITelephony getPhoneInterface()
			{
				if (this.phoneInterface != null)
					return this.phoneInterface;
				try
				{
					// A failed lookup is swallowed, and because only a non-null field is reused,
					// the next call tries again.
					this.phoneInterface = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
				}
				catch (Exception localException)
				{
				}
				return this.phoneInterface;
			}
	
	@Override
	protected final Object getTelephonyObject(int simSlot) {
		return getPhoneInterface();
	}
	
	@Override
	protected final Object getPhoneService(int mSimSlotPos) {
		try {
			// The slot doesn't choose an instance: one cached TelephonyManager serves every slot.
			if (this.telephonyManager == null) {
				this.telephonyManager = TelephonyUtils.appContext
						.getSystemService("phone");
			}

		} catch (Throwable localThrowable) {
		}
		return this.telephonyManager;
	}
	
	@Override
	public final String getSimOperator(int simIdSlot) {
		Object telephonyManager = getPhoneService(simIdSlot);

		try {
			// Only an Exception is caught, and then the base getSimOperator decides the result.
			return (String) ReflectionUtils.invokeMethod(telephonyManager,
					"getSimOperator", new Object[] { Integer.valueOf(simIdSlot) });
		} catch (Exception localException) {
		}
		return super.getSimOperator(simIdSlot);
	}

	
	private com.android.internal.telephony.ISms getSmsInterface() {

		try {
			// Each call builds a fresh proxy for the "isms" binder, and any failure returns null.
			return com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
		} catch (Exception ex) {

		} catch (Throwable localThrowable) {

		}

		return null;
	}
	
	@Override
	protected final Object getSmsService(int simSlot) {
		return getSmsInterface();
	}
	
	@Override
	protected final void initConfig() {
		callLogExtraField = "subscription";
		msgExtraField = "sub_id";
		mmsExtraField = "sub_id";
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		callNetwork1 = "0";
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork2 = "1";

		// The model is lower-cased first, so any casing of it matches. Only the call-log values
		// change, to "1" and "4".
		String model = TelephonyUtils.getModel().toLowerCase();

		if (model.indexOf("s8600") >= 0) {
			callNetwork1 = "1";
			callNetwork2 = "4";

		}
	}
	
	@Override
	public final boolean isSlotEnabled(int simPos) {
		Object phone = null;
		boolean retval = false;
		try {
			phone = getPhoneService(simPos);
			// Failures, including a null phone or a null result, are printed and give false.
			int state = ((Integer) ReflectionUtils.invokeMethod(phone,
					"getSimState", new Object[] { Integer.valueOf(simPos) }))
					.intValue();
			if (state == TelephonyManager.SIM_STATE_READY)
				retval = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retval;
	}

	@Override
	public final int sendMultipartText(int simId, String dest, String sc,
			ArrayList<String> messages, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		Object params[] = new Object[6];
		params[0] = dest;
		params[1] = sc;
		params[2] = messages;
		// simId goes fourth to match sendParamTypes, where Integer.TYPE is the fourth parameter.
		params[3] = Integer.valueOf(simId);
		params[4] = sentIntents;
		params[5] = deliveryIntents;
		
		DebugLog.traceInfo("mtk_send_message:" + simId);
		
		try {
			// This is a static call with a null receiver. If detect never found the method,
			// sendMethod is null, and the exception that follows is handled like a failed send, by
			// passing the sent intents to reportSendFailure.
			sendMethod.invoke(null, params);
		} catch (Exception ex) {
			reportSendFailure(sentIntents);
		}

		// 0 is returned whether or not the send succeeded.
		return 0;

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
	public final int mapSlot(Context context, int simSlot) {
		// 0 maps to 1 and 1 to 2, and any other slot, such as 3, passes through unchanged.
		if (simSlot == 0)
			simSlot = 1;
		else if (simSlot == 1)
			simSlot = 2;
		return simSlot;
	}
}
