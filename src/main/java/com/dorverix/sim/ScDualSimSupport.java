/*
 * Adapts the dual-SIM base to a platform whose PhoneFactory reports multi-SIM support and whose
 * SmsManager and TelephonyManager expose getDefault overloads taking a slot. asDualSim must run
 * first: it resolves those overloads by reflection and returns this object only when isMultiSim is
 * true, and null otherwise. Sending and operator lookup then use the cached methods. When these
 * throw, the fallback detector from the factory answers instead, and after that the base class or
 * a failure report on the sent intents. No subscriber ids are provided.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class ScDualSimSupport extends AbstractDualSim 
{

	private Class phoneFactoryClass;

	/**
	 * Set by initDualSim; sendMultipartText sends only when it is non-null, so asDualSim must have
	 * succeeded first.
	 */
	private Method smsGetDefaultMethod;

	/**
	 * Set by initDualSim and used by getSimOperator; while it is null, the invoke throws and the
	 * fallback path runs.
	 */
	private Method telephonyGetDefaultMethod;

	/**
	 * Holds the manager used by the most recent send and is overwritten on each call.
	 */
	private SmsManager smsManager;

	@Override
	protected final Object getTelephonyObject(int simSlot) 
	{
		return getPhone(simSlot);
	}

	@Override
	protected final Object getSmsService(int simSlot) 
	{
		return getSmsInterface(simSlot);
	}

	private boolean initDualSim() 
	{
		try 
		{
			phoneFactoryClass = Class.forName("com.android.internal.telephony.PhoneFactory");

			// Declared methods are looked up on the class itself; a missing method throws
			// NoSuchMethodException and initDualSim returns false.
			Method isMultiSimMethod = phoneFactoryClass.getDeclaredMethod("isMultiSim", new Class[0]);

			boolean isMultiSim = ((Boolean)isMultiSimMethod.invoke(null, new Object[0])).booleanValue();

			// When PhoneFactory does not report multi-SIM, both getDefault method fields stay
			// unset.
			if (!isMultiSim) {
				return false;
			}

			// If this lookup succeeds but the next one throws, smsGetDefaultMethod stays set even
			// though initDualSim returns false.
			smsGetDefaultMethod = SmsManager.class.getDeclaredMethod("getDefault", new Class[] { Integer.TYPE });

			telephonyGetDefaultMethod = TelephonyManager.class.getDeclaredMethod("getDefault", new Class[] { Integer.TYPE });
			DebugLog.traceDebug("ScDualSim success!!!");
			return true;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}


	@Override
	public final int sendMultipartText(int simId, String receiver, String content, ArrayList msgs, ArrayList sent, ArrayList delivery) 
	{
		try 
		{
			if (smsGetDefaultMethod != null)
			{
				smsManager = ((SmsManager)smsGetDefaultMethod.invoke(null, new Object[] { Integer.valueOf(simId) }));
				// A null per-slot manager falls back to the default manager, which takes no slot.
				if (smsManager == null)
				{
					smsManager = SmsManager.getDefault();
				}
				if (smsManager != null) 
				{
					smsManager.sendMultipartTextMessage(receiver, content, msgs, sent, delivery);
				}
			}
			DebugLog.traceDebug("ScDualSim send SMS success!!!");
		} 
		catch (Exception e) 
		{
			// Any exception hands the whole send, with the same arguments, to the fallback
			// detector if one exists; else the sent intents report the failure.
			SimManager fdg = SimDetectorFactory.getFallbackDetector();
			if (fdg != null)
			{
				fdg.sendMultipartText(simId, receiver, content, msgs, sent, delivery);
			}
			else
			{
				reportSendFailure(sent);
			}
		}
		return 0;
	}

	public final SimManager asDualSim() {
		// Returns null unless initialization succeeds, so callers receive this object only with
		// the reflective methods resolved.
		return !initDualSim() ? null : this;
	}

	@Override
	public final String getSubscriberId3(int slot, Context context) {
		// No subscriber id is provided for any slot.
		return null;
	}

	private static com.android.internal.telephony.ITelephony getPhone(int slot) {
		try {
			// Any positive slot selects the second service; zero or negative slots select the
			// first.
			return slot > 0 
					?com.android.internal.telephony.ITelephony.Stub
					.asInterface(ServiceManagerProxy.getServiceBinder("phone2"))
					:com.android.internal.telephony.ITelephony.Stub
					.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static com.android.internal.telephony.ISms getSmsInterface(int slot) 
	{
		try 
		{
			return slot > 0
					?com.android.internal.telephony.ISms.Stub
					.asInterface(ServiceManagerProxy.getServiceBinder("isms2"))
					:com.android.internal.telephony.ISms.Stub
					.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected final void initConfig() {
		// The call log uses "sim_index" and messages use "sub_id", though getSimIdColumn still
		// reports "sim_id".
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
	public final boolean isSlotEnabled(int slot) {
		try
		{
			Object ph = getPhoneService(slot);
			// getPhoneService is inherited, not overridden here; a null result or failed call
			// hands the question to the fallback detector, and false is returned when there is
			// none.
			int state = ((Integer)ReflectionUtils.invokeMethod(ph, "getSimState", new Object[]{ Integer.valueOf(slot)})).intValue();
			return state == TelephonyManager.SIM_STATE_READY;
		}
		catch (Exception e)
		{
			SimManager fdg = SimDetectorFactory.getFallbackDetector();
			if (fdg != null)
				return fdg.isSlotEnabled(slot);
		}
		return false;
	}

	@Override
	public final String getSimOperator(int simSlot)
	{
		String operator = null;
		try
		{
			// Any Throwable, including one caused by a null method field, leads to the fallback
			// detector, and only a non-empty answer from it is returned at once.
			TelephonyManager tm = (TelephonyManager)telephonyGetDefaultMethod.invoke(null, new Object[] { Integer.valueOf(simSlot) });
			operator = tm.getNetworkOperator();
		}
		catch (Throwable e)
		{
			if (TextUtils.isEmpty(operator))
			{
				SimManager fdg = SimDetectorFactory.getFallbackDetector();
				if (fdg != null)
				{
					operator = fdg.getSimOperator(simSlot);
					if (!TextUtils.isEmpty(operator))
						return operator;
				}
			}
			// The base lookup runs only while the operator is still null; an empty answer from the
			// fallback is returned as is.
			if (operator == null) {
				operator = super.getSimOperator(simSlot);
			}
		}
		return operator;
	}

	@Override
	public final String getSimIdColumn() {
		// Logs on every call before returning the fixed column name.
		DebugLog.traceDebug("getSimIDFieldNameInSmsMmsDB!!!");
		return "sim_id";
	}

	@Override
	public final int getSimSlot(SmsMessage sms)
	{
		return 0;
	}

	@Override
	public final String getExtraKey()
	{
		return null;
	}

	@Override
	public final int mapSlot(Context context, int slot)
	{
		// Zero-based to one-based: 0 becomes 1, 1 becomes 2, and other values pass through
		// unchanged.
		if (slot == 0) {
			slot = 1;
		} else if (slot == 1) {
			slot = 2;
		}
		return slot;
	}

}
