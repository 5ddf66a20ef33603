/*
 * Implements dual-SIM access for devices exposing two TelephonyManager instances, either as the
 * "phone2" system service or through reflective MultiSimTelephonyManager or TelephonyManager
 * getters. getTelephonyManager refreshes a two-entry array on every call and backs isSlotEnabled,
 * getPhoneService and the device and subscriber id lookups. initConfig picks message, MMS and
 * call-log column names by probing the SMS and call-log providers and the device model, and the
 * has-column flags record the outcome. detect accepts or refuses some models outright and hands
 * the rest to the base class.
 */
package com.dorverix.sim;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.log.LogFile;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class MultiSlotSimHandler extends AbstractDualSim
{
	/**
	 * Flags recording which extra column was chosen; set from the field names in the constructor
	 * and directly in initConfig.
	 */
	private boolean hasSimIdColumn = false;
	private boolean hasBandColumn = false;
	private boolean hasSimSlotColumn = false;

	public MultiSlotSimHandler()
	{
		super();
		// Reads msgExtraField and callLogExtraField as they stand once super() returns.
		if ("sim_slot".equals(msgExtraField))
			hasSimSlotColumn = true;

		if ("sim_id".equals(callLogExtraField))
			hasSimIdColumn = true;

		if ("band".equals(msgExtraField))
			hasBandColumn = true;
	}

	@Override
	public String getSimIdColumn()
	{
		return "sim_id";
	}

	@Override
	public boolean isSlotEnabled(int simPos)
	{
		boolean ready = false;

		// Any non-null manager counts as enabled; the SIM state is read but does not change the
		// result.
		TelephonyManager tm = getTelephonyManager(simPos);
		if (tm != null)
		{
			tm.getSimState();
			return true;
		}

		// Reached only when getTelephonyManager returned null; any exception from the reflective
		// call is logged and false is returned.
		if (!ready)
		{
			try
			{
				ready = (Boolean) ReflectionUtils.invokeNoArgMethod(tm, "isIccCardReady");
			}
			catch (Exception e)
			{
				LogFile.release();
			}
		}

		return ready;
	}

	@Override
	public int getSimSlot(final SmsMessage sms)
	{
		return 0;
	}

	@Override
	public String getExtraKey()
	{
		return null;
	}

	@Override
	public int mapSlot(Context context, int simPos)
	{
		if (simPos == 0)
			return 1;
		else if (simPos == 1)
			return 2;

		return simPos;
	}

	/**
	 * Sends through a seven-argument sendMultipartTextMessage found on the runtime SmsManager
	 * class, passing null for the extra String and simIndex as the slot. Failures are printed and
	 * reported through the sent intents, and 0 is returned in every case.
	 */
	@Override
	public int sendMultipartText(int simIndex, String phoneNum, String smscAddr, ArrayList messages,
	 ArrayList sentIntents, ArrayList deliverIntents)
	{
		try
		{
			SmsManager smsManager = SmsManager.getDefault();

			Class<?> objectClass = smsManager.getClass();
			Method method =
					objectClass.getMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class, ArrayList.class,
					 ArrayList.class, String.class, int.class);

			method.invoke(smsManager/* obj for actual object */, phoneNum, smscAddr, messages, sentIntents,
			 deliverIntents, null, simIndex);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			reportSendFailure(sentIntents);
		}
		return 0;
	}

	@Override
	public ArrayList getAvailableSimPosList()
	{
		ArrayList avail = null;
		// Only a model containing "9502" builds its own list by probing positions 0 and 1; every
		// other model, "7102" included, and a null model use the base class list.
		String manufacturerVar = TelephonyUtils.getModel();
		if (manufacturerVar != null)
		{
			manufacturerVar = manufacturerVar.toLowerCase();
			if (manufacturerVar.indexOf("9502") >= 0)
			{
				avail = new ArrayList();
				for (int index = 0; index < 2; index++)
					try
					{
						if (isSlotEnabled(index))
							avail.add(index);
					}
					catch (Exception e)
					{
						LogFile.release();
					}
			}
			else if (manufacturerVar.indexOf("7102") >= 0)
			{}
		}

		if (avail == null)
			avail = super.getAvailableSimPosList();
		return avail;
	}

	@Override
	protected Object getTelephonyObject(int simPos)
	{
		com.android.internal.telephony.ITelephony ret;
		// Only position 1 selects phone2; every other position uses phone.
		if (simPos == 1)
			ret = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
		else
			ret = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
		return ret;
	}

	/**
	 * Never returns null: a null id or any exception, including one from a null manager, yields
	 * the empty string, which lets hasDuplicateSim compare two managers without null checks.
	 */
	private static String getDeviceIdOrEmpty(TelephonyManager mgr)
	{
		String ret = null;
		try
		{
			ret = mgr.getDeviceId();
			if (ret == null)
				ret = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (ret == null)
			ret = "";
		return ret;
	}

	private TelephonyManager telephonyManagers[] = null;

	/**
	 * Counts hasDuplicateSim calls; starting at -1, the first call brings it to 0.
	 */
	private int duplicateCheckCount = -1;

	// true only when both managers are set, distinct and report different device ids; otherwise both are cleared
	private boolean hasDuplicateSim()
	{
		boolean result = true;

		duplicateCheckCount++;
		if (telephonyManagers[0] != null && telephonyManagers[1] != null)
		{
			// When both slots hold the same instance they are cleared first; the id comparison
			// then sees two nulls, both give "", so the result is false.
			if (telephonyManagers[0] == telephonyManagers[1])
				telephonyManagers[0] = telephonyManagers[1] = null;

			if (getDeviceIdOrEmpty(telephonyManagers[0]).equals(getDeviceIdOrEmpty(telephonyManagers[1])))
			{
				telephonyManagers[0] = telephonyManagers[1] = null;
				result = false;
			}
		}
		else
		{
			telephonyManagers[0] = telephonyManagers[1] = null;
			result = false;
		}
		return result;
	}

	private TelephonyManager getTelephonyManager(int simPos)
	{
		// The array is created once, but its entries are fetched again on every call.
		if (telephonyManagers == null)
			telephonyManagers = new TelephonyManager[2];

		try
		{
			// First source: the standard service plus a "phone2" service. The reflective fallbacks
			// below run only if this step throws, not when it returns null.
			telephonyManagers[0] = (TelephonyManager) TelephonyUtils.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManagers[1] =
					(TelephonyManager) TelephonyUtils.appContext.getSystemService("phone2");
		}
		catch (Exception e)
		{
			// Unless the first step left two distinct managers with different device ids, both
			// entries are cleared and MultiSimTelephonyManager.getDefault(0) and (1) are tried.
			if (!hasDuplicateSim())
			{
				try
				{
					telephonyManagers[0] =
							(TelephonyManager) ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault",
							 new Object[] { 0 });
					telephonyManagers[1] =
							(TelephonyManager) ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault",
							 new Object[] { 1 });
				}
				catch (Exception e2)
				{
					// Third source: getFirst, or getDefault when getFirst gives null, for slot 0,
					// and getSecondary for slot 1; a failure here clears slot 1 only.
					if (!hasDuplicateSim())
					{
						try
						{
							telephonyManagers[0] =
									(TelephonyManager) ReflectionUtils.invokeStaticNoArg("android.telephony.TelephonyManager", "getFirst");
							if (telephonyManagers[0] == null)
								telephonyManagers[0] =
										(TelephonyManager) ReflectionUtils.invokeStaticNoArg("android.telephony.TelephonyManager", "getDefault");
							telephonyManagers[1] = (TelephonyManager) ReflectionUtils.invokeStaticNoArg("android.telephony.TelephonyManager", "getSecondary");
						}
						catch (Exception e3)
						{
							LogFile.release();
							telephonyManagers[1] = null;
						}
					}
				}
			}
		}

		// Positions 0 and 1 return the current entry; 2 or more return null.
		if (telephonyManagers != null && telephonyManagers.length > simPos)
			return telephonyManagers[simPos];
		return null;
	}

	@Override
	protected Object getPhoneService(int simPos)
	{
		return getTelephonyManager(simPos);
	}

	@Override
	public final String getDeviceId2(int simPos)
	{
		// Starts as "" so a null manager, whose getDeviceId throws, still yields the empty string
		// rather than null.
		String ret = "";
		try
		{
			TelephonyManager tm = getTelephonyManager(simPos);
			ret = tm.getDeviceId();
			if (ret == null)
				ret = "";
		}
		catch (Exception e)
		{
			LogFile.release();
		}
		return ret;
	}

	@Override
	public final String getSubscriberId3(int simPos, Context context)
	{
		// A failed lookup, including one from a null manager, returns null; a null id from a
		// working manager becomes "".
		String ret = null;
		try
		{
			TelephonyManager tm = getTelephonyManager(simPos);
			ret = tm.getSubscriberId();
		}
		catch (Exception e)
		{
			LogFile.release();
			return ret;
		}
		if (ret != null)
			return ret;
		try
		{
			ret = "";
		}
		catch (Exception e)
		{
			LogFile.release();
		}
		return ret;
	}

	@Override
	protected void initConfig()
	{
		// Defaults before probing: phonetype for messages and MMS, simnum for the call log, with
		// 1-based call-log slot values.
		callLogExtraField = "simnum";
		msgExtraField = "phonetype";
		mmsExtraField = "phonetype";
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork1 = "1";
		callNetwork2 = "2";

		// When hasColumn reports nonzero for phonetype, messages and MMS switch to sim_slot; the
		// inner band check only leaves hasBandColumn set, since msgExtraField is overwritten with
		// sim_slot right after.
		if (CursorQueries.hasColumn(TelephonyUtils.appContext, Telephony.Sms.CONTENT_URI, "phonetype") != 0)
		{
			if (CursorQueries.hasColumn(TelephonyUtils.appContext, Telephony.Sms.CONTENT_URI, "band") == 0)
			{
				msgExtraField = "band";
				hasBandColumn = true;
			}
			msgExtraField = "sim_slot";
			mmsExtraField = "sim_slot";
			hasSimSlotColumn = true;
		}

		String manufacturerVar = TelephonyUtils.getModel();
		manufacturerVar = manufacturerVar.toLowerCase();
		Uri callUri = CallLog.Calls.CONTENT_URI;

		// On the listed models, when hasColumn returns 0 for sim_id on the call log, the call log
		// switches to sim_id with 0-based values "0" and "1".
		if ((manufacturerVar.indexOf("g900") > 0 || manufacturerVar.indexOf("gt-i9152") >= 0 || manufacturerVar.indexOf("sm-n910") >= 0)
		 && CursorQueries.hasColumn(TelephonyUtils.appContext, callUri, "sim_id") == 0)
		{
			callLogExtraField = "sim_id";
			callNetwork1 = "0";
			callNetwork2 = "1";
			hasSimIdColumn = true;
		}
	}
	
	@Override
	public SimManager detect(Context context, boolean context_missing)
	{
		SimManager superDetector = null;
		// i779 and w999 models take this handler without further checks, i889 models are refused,
		// and all others go through the base detection.
		String modelName = TelephonyUtils.getModel().toLowerCase();
		if (modelName != null)
			if (modelName.indexOf("i779") >= 0 || modelName.indexOf("w999") >= 0)
				return this;
			else if (modelName.indexOf("i889") >= 0)
				return null;

		superDetector = super.detect(context, context_missing);

		return superDetector;
	}
}
