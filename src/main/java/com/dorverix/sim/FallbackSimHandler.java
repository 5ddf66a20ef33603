/*
 * Acts as a minimal last-resort dual-SIM handler: it reports no slot as enabled, sends SMS through
 * a seven-argument sendMultipartTextMessage overload looked up on the runtime SmsManager class,
 * and binds slot telephony and SMS services by name. Device and subscriber id lookups return null.
 * Its config maps message slots to "0"/"1" and call-log slots to "1"/"2".
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.log.LogFile;
import com.dorverix.sim.util.ServiceManagerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class FallbackSimHandler extends AbstractDualSim
{
	public FallbackSimHandler()
	{
		super();
	}

	@Override
	public String getSimIdColumn()
	{
		return "sim_id";
	}

	@Override
	public boolean isSlotEnabled(int simPos)
	{
		// Every slot reports disabled, which makes getAvailableSimPosList return an empty list.
		return false;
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
		// 0 becomes 1 and 1 becomes 2; any other position passes through unchanged.
		if (simPos == 0)
			return 1;
		else if (simPos == 1)
			return 2;

		return simPos;
	}

	/**
	 * Returns 0 whether or not the send went through; a failure is reported through the sent
	 * intents. The SIM index goes in as the trailing int argument.
	 */
	@Override
	public int sendMultipartText(int simIndex, String phoneNum, String smscAddr, ArrayList messages,
	 ArrayList sentIntents, ArrayList deliverIntents)
	{
		try
		{
			SmsManager smsManager = SmsManager.getDefault();

			Class<?> objectClass = smsManager.getClass();
			// Looked up on the runtime class, so a platform without this overload throws
			// NoSuchMethodException into the catch.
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
		ArrayList avail = new ArrayList();
		// Probes positions 0 and 1; an exception on one position is logged and the loop goes on to
		// the next.
		for (int index = 0; index < 2; index++)
		{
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
		return avail;
	}

	private TelephonyManager[] telephonyManagers = null;

	@Override
	protected Object getTelephonyObject(int simPos)
	{
		com.android.internal.telephony.ITelephony ret;
		// Only position 1 selects phone2; 0, 2 and negatives all use phone.
		if (simPos == 1)
			ret = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
		else
			ret = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
		return ret;
	}

	@Override
	protected Object getPhoneService(int simPos)
	{
		// No phone service is provided for any slot.
		return null;
	}

	@Override
	public final String getDeviceId2(int simPos)
	{
		String ret = null;
		try
		{
			// no manager is available here, so this always ends in the catch
			TelephonyManager tm = null;
			ret = tm.getDeviceId();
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
		String ret = null;
		try
		{
			// no manager is available here, so this always ends in the catch
			TelephonyManager tm = null;
			ret = tm.getSubscriberId();
		}
		catch (Exception e)
		{
			LogFile.release();
		}
		return ret;
	}

	@Override
	protected Object getSmsService(int simPos)
	{
		com.android.internal.telephony.ISms smsInterface;
		// Same selection as getTelephonyObject: only position 1 reaches isms2.
		if (simPos == 1)
			smsInterface = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms2"));
		else
			smsInterface = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
		return smsInterface;
	}

	@Override
	protected void initConfig()
	{
		// Uses sub_id for messages, MMS and call log; call-log slot values are 1-based ("1", "2")
		// while message values are 0-based.
		msgExtraField = "sub_id";
		mmsExtraField = "sub_id";
		callLogExtraField = "sub_id";
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork1 = "1";
		callNetwork2 = "2";
	}
}
