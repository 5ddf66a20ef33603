/*
 * Drives dual-SIM SMS and telephony calls on platforms that expose a RILConstants$SimCardID enum,
 * reached through reflection. initReflection fills the static method handles, the two enum
 * constants and their int ids once. resolveHandler returns this handler only when that succeeds,
 * and sendMultipartText and getSimOperator then use those statics to pick a per-slot SmsManager or
 * TelephonyManager. Slot status, sending and operator lookup turn to SimDetectorFactory's fallback
 * detector whenever the reflective or platform call throws, while binder proxies for each slot
 * come from named ServiceManager entries.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorverix.MmsApp;
import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class BcmDualSimHandler extends AbstractDualSim
{
	/**
	 * Reflective handles and SimCardID constants shared by all instances; they stay null, and the
	 * ids 0, until initReflection succeeds.
	 */
	private static Method	getDefaultMethod;
	private static Method	toIntMethod;
	private static Object	slot0Sim;
	private static Object	slot1Sim;
	private static int		slot0Id;
	private static int		slot1Id;
	private static Method	telephonyGetDefaultMethod;

	@Override
	public final String getSimIdColumn()
	{
		DebugLog.traceDebug("getSimIDFieldNameInSmsMmsDB!!!");

		return "sim_id";
	}

	@Override
	public final boolean isSlotEnabled(int simPos)
	{
		try
		{
			final Object phone = getPhoneService(simPos);
			// The slot index is also the argument to getSimState, and only SIM_STATE_READY counts
			// as enabled; any exception here, including one from a null service, ends in the
			// catch.
			return (Integer) ReflectionUtils.invokeMethod(phone, "getSimState", new Object[] { simPos }) == TelephonyManager.SIM_STATE_READY;
		}
		catch (final Exception e)
		{
			// With no fallback detector the slot reports disabled.
			SimManager superDetector = SimDetectorFactory.getFallbackDetector();
			return superDetector != null ? superDetector.isSlotEnabled(simPos) : false;
		}
	}

	@Override
	public final int getSimSlot(final SmsMessage sms)
	{
		// Every message maps to slot 0; the message is not inspected.
		return 0;
	}

	@Override
	public final String getExtraKey()
	{
		return null;
	}

	@Override
	public final int mapSlot(Context context, final int simPos)
	{
		// Shifts 0-based positions to 1-based: 0 gives 1, 1 gives 2, and any other value such as 5
		// or -1 comes back unchanged.
		if (simPos == 0)
			return 1;
		else if (simPos == 1)
			return 2;

		return simPos;
	}

	private static com.android.internal.telephony.ISms getSmsProxy(final int simPos)
	{
		com.android.internal.telephony.ISms smsInterface = null;
		try
		{
			// Any positive position, not only 1, selects the second-slot service isms2, while 0
			// and negatives use isms; a failed lookup is printed and null is returned.
			if (simPos > 0)
				smsInterface = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms2"));
			else
				smsInterface = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return smsInterface;
	}

	private static com.android.internal.telephony.ITelephony getPhoneProxy(int simPos)
	{
		com.android.internal.telephony.ITelephony tele = null;
		try
		{
			// Same split as getSmsProxy: positive positions use phone2, all others phone.
			if (simPos > 0)
				tele = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
			else
				tele = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return tele;
	}

	private static int getSimIdValue(final Object simCardId) throws IllegalAccessException, InvocationTargetException
	{
		// Converts a SimCardID constant to its int through the reflected toInt, so toIntMethod
		// must already be set.
		return (Integer) toIntMethod.invoke(simCardId);
	}

	private static boolean initReflection()
	{
		boolean ret = true;
		try
		{
			// Order matters: toIntMethod is set before getSimIdValue runs on the two constants. A
			// missing class, method or constant prints the trace and returns false, leaving any
			// statics set so far in place.
			final Class<?> simCardId = Class.forName("com.android.internal.telephony.RILConstants$SimCardID");
			toIntMethod = simCardId.getMethod("toInt");
			getDefaultMethod = SmsManager.class.getDeclaredMethod("getDefault", simCardId);
			slot0Sim = Enum.valueOf((Class<Enum>) simCardId, "ID_ZERO");
			slot1Sim = Enum.valueOf((Class<Enum>) simCardId, "ID_ONE");
			slot0Id = getSimIdValue(slot0Sim);
			slot1Id = getSimIdValue(slot1Sim);

			telephonyGetDefaultMethod = TelephonyManager.class.getDeclaredMethod("getDefault", simCardId);
			DebugLog.traceDebug("BCMDualSim success!!!");
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	private SmsManager smsManager;

	@Override
	public final int sendMultipartText(int simIdx, String numbers, String smsc, ArrayList texts, ArrayList sentPIs,
			ArrayList deliveryPIs)
	{
		try
		{
			if (getDefaultMethod != null)
			{
				// simIdx is matched against the enum's own int ids, not against 0 and 1 directly;
				// an index matching neither passes null to getDefault, and a null manager falls
				// back to SmsManager.getDefault. The chosen manager stays in the smsManager field.
				smsManager =
						(SmsManager) getDefaultMethod
								.invoke(null, (simIdx == slot0Id ? slot0Sim : (simIdx == slot1Id ? slot1Sim : null)));
				if (smsManager == null)
					smsManager = SmsManager.getDefault();
				smsManager.sendMultipartTextMessage(numbers, smsc, texts, sentPIs, deliveryPIs);
				DebugLog.traceDebug("BCMDualSim send SMS success!!!");
				return 0;
			}
		}
		catch (final Exception e)
		{
			// On any send failure the fallback detector gets the same arguments. The method
			// returns 0 when that ran; with no fallback detector the sent intents report the
			// failure and a generic failure code is returned.
			SimManager superDetector = SimDetectorFactory.getFallbackDetector();
			if (superDetector != null)
				superDetector.sendMultipartText(simIdx, numbers, smsc, texts, sentPIs, deliveryPIs);
			else
			{
				reportSendFailure(sentPIs);
				return SmsManager.RESULT_ERROR_GENERIC_FAILURE;
			}
		}
		return 0;
	}

	@Override
	protected void initConfig()
	{
		// Column names and per-slot values written into message, MMS and call-log records; both
		// slots map to "0" and "1" for all three.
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
	protected Object getTelephonyObject(int simPos)
	{
		return getPhoneProxy(simPos);
	}

	@Override
	protected Object getSmsService(int simPos)
	{
		return getSmsProxy(simPos);
	}

	public BcmDualSimHandler()
	{
		super();
	}

	public final SimManager resolveHandler()
	{
		// Returns null when reflection setup fails, so a caller trying handlers in turn can move
		// on.
		if (initReflection())
			return this;
		else
			return null;
	}

	@Override
	public final String getSimOperator(int simPos)
	{
		TelephonyManager tm = null;
		String val = null;
		try
		{
			// As in sending, simPos is compared with the enum ids; any other position reads the
			// application's default TelephonyManager.
			if (simPos == slot0Id)
				tm = (TelephonyManager) telephonyGetDefaultMethod.invoke(null, slot0Sim);
			else if (simPos == slot1Id)
				tm = (TelephonyManager) telephonyGetDefaultMethod.invoke(null, slot1Sim);
			else
				tm = (TelephonyManager) MmsApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

			val = tm.getNetworkOperator();
		}
		catch (final Exception e)
		{
			e.printStackTrace();

			// On failure the fallback detector is asked first, then the base class when that
			// yields null or no fallback exists.
			SimManager superDetector = SimDetectorFactory.getFallbackDetector();
			if (superDetector != null)
				val = superDetector.getSimOperator(simPos);
			else
				val = null;

			if (val == null)
				val = super.getSimOperator(simPos);
		}
		return val;
	}

	@Override
	public final String getSubscriberId3(int slot, Context context)
	{
		// Always null for every slot.
		return null;
	}
}
