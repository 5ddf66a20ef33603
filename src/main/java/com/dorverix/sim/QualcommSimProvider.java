/*
 * Drives dual-SIM messaging through MSimSmsManager and SIM queries through MSimTelephonyManager,
 * both reached by reflection. sendMultipartText relies on class and method fields that only
 * loadMethods fills, and loadMethods runs through tryInit. getSimOperator also tries a Method
 * taken from those fields first. Per-slot binders come from named services picked by whether the
 * slot is above 0. When reflection fails, sending, slot checks and operator lookup hand off to
 * SimDetectorFactory's fallback detector, and operator lookup finally to the inherited
 * implementation.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class QualcommSimProvider extends AbstractDualSim {

	private Class smsManagerClass;
	private Object telephonyManager;
	private Method sendMethod;
	private Method getDefaultMethod;
	private Class telephonyManagerClass;

	@Override
	protected final Object getTelephonyObject(int slot) {
		return getTelephony(slot);
	}

	@Override
	protected final Object getSmsService(int slot) {
		return getSmsService2(slot);
	}

	private boolean loadMethods() {
		try {
			// Returns true only when both classes, the no-argument getDefault and the
			// six-parameter send method all resolve. A failure part-way leaves the fields set so
			// far in place and returns false.
			smsManagerClass = Class.forName("android.telephony.MSimSmsManager");
			telephonyManagerClass = Class.forName("android.telephony.MSimTelephonyManager");
			final Class[] params = new Class[6];
			params[0] = String.class;
			params[1] = String.class;
			params[2] = ArrayList.class;
			params[3] = ArrayList.class;
			params[4] = ArrayList.class;
			// The sixth parameter is a primitive int, filled with the caller's slot on each send.
			params[5] = Integer.TYPE;
			final Class[] clazzArray = new Class[0];
			getDefaultMethod = smsManagerClass.getMethod("getDefault",
					clazzArray);
			sendMethod = smsManagerClass.getMethod("sendMultipartTextMessage",
					params);
			DebugLog.traceDebug("QualcommDualSim success!!!");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int sendMultipartText(int simSlot, String smscAddress,
			String destAddress, ArrayList mSmsHeader,
			ArrayList parts, ArrayList sentIntent) {
		try {
			Object[] args = new Object[6];
			args[0] = smscAddress;
			args[1] = destAddress;
			args[2] = mSmsHeader;
			args[3] = parts;
			args[4] = sentIntent;
			args[5] = Integer.valueOf(simSlot);
			// Any failure here, including unresolved methods, hands the whole send to the fallback
			// detector, or reports it through the sent intents when there is none. The result is 0
			// either way.
			sendMethod.invoke(getSmsManagerInstance(), args);
			DebugLog.traceDebug("QualcommDualSim send SMS success!!!");
		} catch (Exception e) {
			final SimManager fallbackDetector = SimDetectorFactory
					.getFallbackDetector();
			if (fallbackDetector != null)
				fallbackDetector.sendMultipartText(simSlot, smscAddress,
						destAddress, mSmsHeader, parts, sentIntent);
			else
				reportSendFailure(parts);
		}
		return 0;
	}

	private Object getSmsManagerInstance() {
		Object invoke = null;
		try {
			Object[] args = new Object[0];
			// getDefault is static and is called again on every send. Only the two reflective
			// exceptions are caught here, so a null getDefaultMethod throws NullPointerException
			// up into sendMultipartText's handler.
			invoke = getDefaultMethod.invoke(null, args);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return invoke;
	}

	public final SimManager tryInit() {
		// Returns this instance when loadMethods resolves everything, or null otherwise.
		if (loadMethods()) {
			return this;
		}
		return null;
	}

	@Override
	public String getSubscriberId3(int slotIndex, Context context) {
		return null;
	}

	private static com.android.internal.telephony.ITelephony getTelephony(int slot) {
		com.android.internal.telephony.ITelephony itelephony = null;
		try {
			// Slot 0 and any negative slot bind "phone", and any slot above 0, such as 1 or 2,
			// binds "phone2"; a failed lookup gives null.
			if (slot > 0) {
				itelephony = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
			} else {
				itelephony = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itelephony;
	}

	@Override
	protected final Object getPhoneService(int slot) {
		// One manager is created lazily and returned for every slot; a failed lookup leaves it
		// null and is retried on the next call.
		if (telephonyManager == null) {
			try {
				telephonyManager = ReflectionUtils.invokeStaticWithTypes(
					"android.telephony.MSimTelephonyManager", "getDefault", null,
					null);
			} catch (Throwable t) {
			}
		}
		return telephonyManager;

	}

	private static com.android.internal.telephony.ISms getSmsService2(int slot) {
		com.android.internal.telephony.ISms iSmsInterface = null;
		try {
			// Same slot split as getTelephony: "isms" for slot 0 or below, "isms2" above it.
			if (slot > 0) {
				iSmsInterface = com.android.internal.telephony.ISms.Stub
					.asInterface(ServiceManagerProxy.getServiceBinder("isms2"));
			} else {
				iSmsInterface = com.android.internal.telephony.ISms.Stub
					.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iSmsInterface;
	}

	@Override
	protected final void initConfig() {
		// Slot 1 uses network value "0" and slot 2 uses "1" for messages, MMS and calls, and the
		// call log is keyed by "sim_index".
		callLogExtraField = "sim_index";
		msgExtraField = "sub_id";
		mmsExtraField = "sub_id";
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork1 = "0";
		callNetwork2 = "1";
	}

	@Override
	public boolean isSlotEnabled(int slot) {
		try {
			Object mTelephonyManager = getPhoneService(slot);
			// A state that is not ready returns false directly. Only an exception, such as a
			// missing method or a null state being unboxed, reaches the fallback detector, whose
			// answer is used when one exists.
			boolean ready = ((Integer) ReflectionUtils.invokeMethod(
				mTelephonyManager, "getSimState", new Object[] { Integer
					.valueOf(slot) })).intValue() == TelephonyManager.SIM_STATE_READY;
			return ready;
		} catch (Exception e) {
			final SimManager fallbackDetector = SimDetectorFactory
				.getFallbackDetector();
			if (fallbackDetector != null)
				return fallbackDetector.isSlotEnabled(slot);
		}

		return false;
	}

	@Override
	public String getSimOperator(int slot) {
		String s = null;
		Object phoneService = getPhoneService(slot);
		try {
			Class[] parameterTypes = new Class[1];
			parameterTypes[0] = Integer.TYPE;
			// Control moves to the generic reflective call only when telephonyManagerClass is null
			// or lacks getSimOperator(int). Errors raised during the invocation itself are
			// absorbed by invokeIntMethod and leave s null.
			Method method = telephonyManagerClass.getMethod(
				"getSimOperator", parameterTypes);
			s = invokeIntMethod(method, phoneService, slot);
		} catch (Exception e) {
			try {
				s = (String) ReflectionUtils.invokeMethod(phoneService,
					"getSimOperator", new Object[] { Integer.valueOf(slot) });
			} catch (Exception e2) {
				s = null;
			}
		}
		// A null or empty result asks the fallback detector, whose answer is returned only when
		// non-empty but still overwrites s otherwise. Example: the direct call gives "" and the
		// fallback gives null, so s becomes null and the inherited lookup decides; with no
		// fallback detector, "" is returned.
		if (TextUtils.isEmpty(s)) {
			SimManager fallbackDetector = SimDetectorFactory.getFallbackDetector();
			if (fallbackDetector != null) {
				s = fallbackDetector.getSimOperator(slot);
				if (!TextUtils.isEmpty(s)) {
					return s;
				}
			}
		}
		if (s == null)
			s = super.getSimOperator(slot);
		return s;
	}

	private static String invokeIntMethod(Method method, Object obj, int i) {
		String str = null;
		try {
			// Any failure is printed and turned into a null result instead of being thrown.
			str = (String) method.invoke(obj, new Object[] { Integer.valueOf(i) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	public String getSimIdColumn() {
		DebugLog.traceDebug("getSimIDFieldNameInSmsMmsDB!!!");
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
		// Zero-based to one-based: 0 becomes 1 and 1 becomes 2, and any other value passes through
		// unchanged.
		if (slot == 0)
			slot = 1;
		else if (slot == 1)
			slot = 2;
		return slot;
	}

}
