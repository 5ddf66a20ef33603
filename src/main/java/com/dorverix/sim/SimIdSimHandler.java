/*
 * Implements dual-SIM access using two TelephonyManager instances from
 * MultiSimTelephonyManager.getDefault and the PhoneConstants$SimId enum, both reached by
 * reflection. The constructor resolves these once and records whether the two managers are usable
 * and whether both enum constants exist. getSubscriberId3 reads simsUnavailable to choose between
 * a per-slot reflective call and the plain getter. Sending uses the seven-argument
 * sendMultipartTextMessage overload, and config uses sim_id columns unless the SMS provider probe
 * says otherwise.
 */
package com.dorverix.sim;

import android.content.Context;
import android.net.Uri;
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

public final class SimIdSimHandler extends AbstractDualSim
{
	/**
	 * Set when either slot manager is missing or both slots share one instance.
	 */
	private boolean	simsUnavailable = false;

	/**
	 * Set when both SimId constants resolve.
	 */
	private boolean	bothSimsAvailable = false;

	public SimIdSimHandler()
	{
		super();
		if (getTelephonyManager(0) == null || getTelephonyManager(1) == null || getTelephonyManager(0) == getTelephonyManager(1))
			simsUnavailable = true;

		if (getSimIdEnum(0) != null && getSimIdEnum(1) != null)
			bothSimsAvailable = true;
	}

	@Override
	public String getSimIdColumn()
	{
		return "sim_id";
	}

	@Override
	public boolean isSlotEnabled(int simPos)
	{
		// Every slot reports enabled.
		return true;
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
		// 0 becomes 1 and 1 becomes 2; other positions pass through.
		if (simPos == 0)
			return 1;
		else if (simPos == 1)
			return 2;

		return simPos;
	}

	private Enum getSimIdEnum(int simIndex)
	{
		try
		{
			// Zero and negative indexes give SIM1 and any positive index SIM2; a failed lookup is
			// logged and null is returned.
			if (simIndex <= 0)
				return (Enum) ReflectionUtils.getStaticFieldValue("com.android.internal.telephony.PhoneConstants$SimId", "SIM1");
			return (Enum) ReflectionUtils.getStaticFieldValue("com.android.internal.telephony.PhoneConstants$SimId", "SIM2");
		}
		catch (Exception e)
		{
			LogFile.release();
		}
		return null;
	}
	
	@Override
	public int sendMultipartText(int simIndex, String phoneNum, String smscAddr, ArrayList messages,
	 ArrayList sentIntents, ArrayList deliverIntents)
	{
		try
		{
			SmsManager smsManager = SmsManager.getDefault();

			Class<?> objectClass = smsManager.getClass();
			// A platform without this overload throws into the catch, which reports the failure
			// through the sent intents; 0 is returned either way.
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
	protected Object getTelephonyObject(int simPos)
	{
		com.android.internal.telephony.ITelephony ret;
		// Only position 1 selects phone2; all others use phone.
		if (simPos == 1)
			ret = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
		else
			ret = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
		return ret;
	}

	private static com.android.internal.telephony.ISms getSmsProxy(final int simIndex)
	{
		com.android.internal.telephony.ISms smsInterface = null;
		try
		{
			// Only index 0 uses isms; every other index uses the second name, and a failed lookup
			// returns null without logging.
			if (simIndex == 0)
				smsInterface = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
			else
				smsInterface = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("ism2"));
		}
		catch (final Exception e)
		{}
		return smsInterface;
	}

	private TelephonyManager telephonyManagers[] = null;
	private TelephonyManager getTelephonyManager(int simPos)
	{
		// Resolved once: the array is created before the reflective calls, so a failure leaves
		// null entries cached and they are not retried.
		if (telephonyManagers == null)
		{
			try
			{
				telephonyManagers = new TelephonyManager[2];
				telephonyManagers[0] = (TelephonyManager) ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] { 0 });
				telephonyManagers[1] = (TelephonyManager) ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[] { 1 });
			}
			catch (Exception e)
			{
			}
		}
		// Positions 0 and 1 return the cached entry, higher ones null.
		if (telephonyManagers != null && telephonyManagers.length > simPos)
			return telephonyManagers[simPos];
		return null;
	}

	@Override
	protected final Object getSmsService(int simPos)
	{
		return getSmsProxy(simPos);
	}

	@Override
	protected Object getPhoneService(int simPos)
	{
		return getTelephonyManager(simPos);
	}

	@Override
	public final String getSubscriberId3(int simPos, Context context)
	{
		TelephonyManager mgr;
		try
		{
			mgr = getTelephonyManager(simPos);
			// When the managers are unusable, getSubscriberIdDs is called reflectively with the
			// position as argument, and any exception returns null; otherwise the manager's own
			// getSubscriberId is used.
			if (simsUnavailable)
				return (String) ReflectionUtils.invokeMethod(mgr, "getSubscriberIdDs", new Object[] { simPos });
		}
		catch (Exception e)
		{
			LogFile.release();
			return null;
		}
		return mgr.getSubscriberId();
	}

	@Override
	protected void initConfig()
	{
		// sim_id for all three record types, with 0-based slot values.
		msgExtraField = "sim_id";
		mmsExtraField = "sim_id";
		callLogExtraField = "sim_id";
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork1 = "0";
		callNetwork2 = "1";
		if (CursorQueries.hasColumn(TelephonyUtils.appContext, Uri.parse("content://sms"), "sim_id") != 0)
		{
			msgExtraField = "sim_slot";
			mmsExtraField = "sim_slot";
		}
	}
}
