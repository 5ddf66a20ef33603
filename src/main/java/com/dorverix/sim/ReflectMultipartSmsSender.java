/*
 * Adapts the dual-SIM base class to a device whose SmsManager exposes a slot-aware
 * sendMultipartTextMessage, chosen by reflection between two overloads. Per-slot TelephonyManager
 * objects come from MultiSimTelephonyManager.getDefault. They are cached in a two-element array
 * that the constructor fills and getPhoneService and getSubscriberId3 read. Telephony and SMS
 * binders are fetched by service name on each call, one per slot. initConfig sets the column names
 * and slot values the base class uses for SMS, MMS and call-log rows.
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

public final class ReflectMultipartSmsSender extends AbstractDualSim {


	/**
	 * The method fields persist on the instance: a lookup that succeeds is overwritten with the
	 * same method on later sends, and one that never succeeds stays null.
	 */
	private Class[]  fallbackSendParamTypes;
	private Method sendMethod;
	private Method  fallbackSendMethod;
	private Class[]  primarySendParamTypes;

	/**
	 * Computed once in the constructor; true when a slot's manager is null or both slots share one
	 * manager.
	 */
	private boolean useSubscriberIdDs  = false;
	private boolean hasSimIdEnums      = false;
	private TelephonyManager[] telephonyManagers = null;


	@Override
	protected final Object getTelephonyObject(int sender) {
		return sender == 1
			? (Object)com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"))
			: (Object)com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
	}

	@Override
	protected final Object getPhoneService(int sender) {
		return getMultiSimManager(sender);
	}

	@Override
	protected final Object getSmsService(int sender) {
		return getIsmsService(sender);
	}

	public ReflectMultipartSmsSender() {
		// The first getMultiSimManager call builds the cache; the rest of the expression reads it.
		useSubscriberIdDs = getMultiSimManager(0) == null || getMultiSimManager(1) == null || getMultiSimManager(0) == getMultiSimManager(1) ? true : false;
		hasSimIdEnums = findSimIdEnum(0) != null && findSimIdEnum(1) != null;
	}

	private Enum findSimIdEnum(int sender) {
		try {
			// Senders of 0 or below give SIM1 and above 0 give SIM2; null comes back if the enum
			// class or field is missing.
			return sender <= 0 ? (Enum)ReflectionUtils.getStaticFieldValue("com.android.internal.telephony.PhoneConstants$SimId", "SIM1") : (Enum)ReflectionUtils.getStaticFieldValue("com.android.internal.telephony.PhoneConstants$SimId", "SIM2");
		} catch (Exception e) {
			String tag = this.tag;
			e.getMessage();
			LogFile.release();
		}
		return null;
	}

	@Override
	public final String getSubscriberId3(int sender, Context poContext) {
		Object[] args = new Object[1];
		TelephonyManager telephony;
		try {
			telephony = getMultiSimManager(sender);

			// With the flag false, both managers are non-null and distinct, so slots 0 and 1 reach
			// getSubscriberId below with a real manager.
			if (useSubscriberIdDs) {
				args[0] = sender;
				return (String)ReflectionUtils.invokeMethod(telephony, "getSubscriberIdDs", args);
			}
		} catch (Exception e) {
			String tag = this.tag;
			e.getMessage();
			LogFile.release();
			return null;
		}
		return telephony.getSubscriberId();
	}

	private TelephonyManager getMultiSimManager(int slot) {
		if (telephonyManagers == null) {
			try {
				// The array exists before getDefault runs, so a throw leaves null entries cached
				// for later calls.
				telephonyManagers = new TelephonyManager[2];
				telephonyManagers[0] = (TelephonyManager)ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{0});
				telephonyManagers[1] = (TelephonyManager)ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{1});
			} catch (Exception e) {}
		}
		// Slot 2 or higher returns null.
		return telephonyManagers == null || telephonyManagers.length <= slot ? null : telephonyManagers[slot];
	}

	private static com.android.internal.telephony.ISms getIsmsService(int slot) {
		com.android.internal.telephony.ISms smsInterface = null;
		try {
			// Slot 0 maps to isms and all other slots to ism2; lookup failures give null.
			smsInterface = slot == 0 ? com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms")) : com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("ism2"));
		} catch (Exception e) {}
		return smsInterface;
	}


	@Override
	protected final void initConfig() {	
		msgExtraField = mmsExtraField = callLogExtraField = "sim_id";

		msgNetwork1 = mmsNetwork1 = callNetwork1 = "0";
		msgNetwork2 = mmsNetwork2 = callNetwork2 = "1";

		// A nonzero hasColumn result for sim_id switches SMS and MMS to sim_slot, leaving the call
		// log on sim_id.
		boolean hasSlotColumn = CursorQueries.hasColumn(TelephonyUtils.appContext, Uri.parse("content://sms"), "sim_id") != 0;

		if (hasSlotColumn) {
			msgExtraField = mmsExtraField = "sim_slot";
		} 
	}

	@Override
	public final boolean isSlotEnabled(int sender) {
		return true;
	}

	// Prefers the extended overload with send options and slot; falls back to the slot-only overload.
	@Override
	public final int sendMultipartText(int sim, String phoneNumber, String smsc, ArrayList messages, ArrayList sentIntents, ArrayList deliveryIntents) {

		try

		{
			primarySendParamTypes = new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, boolean.class, int.class, int.class, int.class, int.class, boolean.class};
			sendMethod = SmsManager.class.getMethod("sendMultipartTextMessage", primarySendParamTypes);
		} catch (Throwable unused) {
			try {
				fallbackSendParamTypes = new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, int.class};
				fallbackSendMethod = SmsManager.class.getMethod("sendMultipartTextMessage", fallbackSendParamTypes);
			} catch (Throwable unused2) {
				fallbackSendMethod = null;
			}
		}
		
		// sendMethod wins whenever it is set, so the fallback runs only while the extended lookup
		// has never succeeded on this instance.
		if (sendMethod != null) {
			try {
				SmsManager smsManager = SmsManager.getDefault();
				// The fixed values false, 255, 0 and 1 precede sim, which is passed unchanged,
				// followed by true.
				sendMethod.invoke(smsManager, phoneNumber, smsc, messages, sentIntents, deliveryIntents, false, 255, 0, 1, sim, true);
			} catch (Throwable unused3) {
				reportSendFailure(sentIntents);
				
			}
		} else if (fallbackSendMethod != null) {
			try {
				SmsManager smsManager2 = SmsManager.getDefault();
				// The slot-only overload receives sim unchanged as its last argument, for example
				// 1 for the second card.
				fallbackSendMethod.invoke(smsManager2, phoneNumber, smsc, messages, sentIntents, deliveryIntents, sim);
			} catch (Throwable unused4) {
				reportSendFailure(sentIntents);
				
			}
		} else {
			// Neither overload exists, so failure is reported without any send attempt.
			reportSendFailure(sentIntents);
		}
	// Always 0, whichever path ran; a thrown send is reported through sentIntents.
	return 0;}
	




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
	public final int mapSlot(Context context, int sender) {
		// 0 becomes 1, 1 becomes 2, and any other sender, such as 4, is returned as is.
		return sender == 0 ? 1 : sender == 1 ? 2 : sender;
	}
}
