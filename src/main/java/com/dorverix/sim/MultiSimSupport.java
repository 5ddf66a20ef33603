/*
 * Adapts the dual-SIM base to a platform with per-slot manager classes reached by reflection. A
 * getDefault call with a slot index yields one TelephonyManager per slot, and these are cached in
 * a two-element array. SMS sending builds a fresh per-slot multi-SIM SMS manager on each call. The
 * constructor probes both managers and the SIM id enum once and records the outcome in two flags.
 * dualSimSupported then decides whether subscriber ids come from a slot-specific method or the
 * plain one.
 */
package com.dorverix.sim;

import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.log.LogFile;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class MultiSimSupport extends AbstractDualSim {

	
	private boolean dualSimSupported = false;

	private boolean simIdsAvailable = false;

	@Override
	protected final Object getTelephonyObject(int simSlot) {
		// Only slot 1 selects the second service; every other value selects the first.
		if (simSlot == 1) {
			return com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
		}
		else {
			return com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
		}
	}

	@Override
	protected final Object getPhoneService(int simSlot) {
		return getTelephonyManager(simSlot);
	}

	@Override
	protected final Object getSmsService(int simSlot) {
		return getSmsManagerInterface(simSlot);
	}

	
	private TelephonyManager[] managers = null;

	public MultiSimSupport() {
		// Sets the flag when either slot has no manager or both slots return the same instance;
		// calls after the first read the cached array.
		if (getTelephonyManager(0) == null || getTelephonyManager(1) == null || getTelephonyManager(0) == getTelephonyManager(1)) {
			dualSimSupported = true;
		}
		// Both enum constants must resolve for simIdsAvailable to be set.
		if (getSimIdEnum(0) != null && getSimIdEnum(1) != null) {
			simIdsAvailable = true;
		}



	}

	private Enum getSimIdEnum(int simSlot) {
		try {
			// Zero or negative slots map to the first constant and any positive slot to the
			// second.
			if (simSlot <= 0)
				return (Enum) ReflectionUtils.invokeStaticNoArg("com.android.internal.telephony.PhoneConstants$SimId", "SIM1");
			else
				return (Enum) ReflectionUtils.invokeStaticNoArg("com.android.internal.telephony.PhoneConstants$SimId", "SIM2");

		} catch (Exception e) {
			// Any lookup failure logs and returns null; the loop body returns on its first pass.
			while (true) {
				
				e.getMessage();
				LogFile.flush();
				
					return null;
				
			}
		}
	}


	@Override
	public final String getSubscriberId3(int simSlot, Context context) {
		TelephonyManager tm;
		try {
			tm = getTelephonyManager(simSlot);
			// With the flag set, the slot-specific method is invoked reflectively and any
			// exception returns null; otherwise the cached manager's plain getSubscriberId answers
			// after the try block.
			if (dualSimSupported) {
				return (String) ReflectionUtils.invokeMethod(tm, "getSubscriberIdDs", new Object[]{simSlot});
			}
		} catch (Exception e) {
			e.getMessage();
			LogFile.flush();
			return null;
		}
		return tm.getSubscriberId();
	}






	private TelephonyManager getTelephonyManager(int simSlot) {

		// The array is allocated before the lookups, so after the first attempt it stays non-null
		// and entries that failed remain null without a retry.
		if (managers == null)
			try {
				managers = new TelephonyManager[2];
				managers[0] = (TelephonyManager)ReflectionUtils.invokeStatic(
						"android.telephony.MultiSimTelephonyManager",
						"getDefault",
						new Object[]{ 
								0});
				managers[1] = (TelephonyManager)ReflectionUtils.invokeStatic(
						"android.telephony.MultiSimTelephonyManager",
						"getDefault",
						new Object[]{ 
								1});
			}
			catch (Exception e) {}
		// A slot of 2 or more returns null.
		return (managers != null) && (managers.length > simSlot) ? managers[simSlot] : null;
	}

	private static com.android.internal.telephony.ISms getSmsManagerInterface(int simSlot) {
		com.android.internal.telephony.ISms sms = null;
		try {
			// Slot 0 selects the first service name; every other slot selects the second.
			if (simSlot == 0) {
				sms = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
			} else {
				sms = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("ism2"));
			}
		} catch (Exception e) {}
		return sms;
	}

	@Override
	protected final void initConfig() {
		msgExtraField = "sim_id";
		mmsExtraField = "sim_id";
		callLogExtraField = "sim_id";
		msgNetwork1 = "0";
		mmsNetwork1 = "0";
		callNetwork1 = "0";
		msgNetwork2 = "1";
		mmsNetwork2 = "1";
		callNetwork2 = "1";
		// Runs after the defaults, so a nonzero hasColumn result overrides only the message and
		// MMS fields while the call log keeps sim_id.
		if (CursorQueries.hasColumn(TelephonyUtils.appContext, Uri.parse("content://sms"),
				"sim_id") != 0) {
			msgExtraField = "sim_slot";
			mmsExtraField = "sim_slot";
		}
	}

	@Override
	public final boolean isSlotEnabled(int simSlot) 
	{
		// Every slot is reported enabled, without consulting the managers.
		return true;
	}

	@Override
	public final int sendMultipartText(int mSimId, String receiver, String content, ArrayList msgs, ArrayList sent, ArrayList delivery)
	{
		try
		{
			// Class.forName throws when the platform lacks this class, which sends control
			// straight to the catch.
			Class smsClass = Class.forName("android.telephony.MultiSimSmsManager");
			// The slot is passed only to getDefault; the five-argument send call that follows
			// takes no slot.
			Object smsObj = smsClass.getMethod("getDefault", new Class[] { int.class }).invoke(null, new Object[] { mSimId });
			smsClass.getMethod("sendMultipartTextMessage", new Class[] { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class }).invoke(smsObj, new Object[] { receiver, content, msgs, sent, delivery });
		}
		catch (Exception e) 
		{
			reportSendFailure(sent);
		}
		// Returns 0 whether or not the reflective send succeeded; a failure is reported through the sent intents.
		return 0;
	}




	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}

	@Override
	public final int getSimSlot(SmsMessage sms) {
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context context, int slot) {
		if (slot == 0) {
			slot = 1;
		} else if (slot == 1) {
			slot = 2;
		}
		return slot;
	}




}
