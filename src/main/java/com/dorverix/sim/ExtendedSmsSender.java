/*
 * Adapts the dual-SIM base class to a device whose SmsManager has an eleven-parameter
 * sendMultipartTextMessage overload that takes a slot index. Per-slot TelephonyManager objects
 * come from MultiSimTelephonyManager.getDefault by reflection. They are cached in one two-element
 * array, which the constructor fills and getPhoneService and getSubscriberId3 then read. Telephony
 * and SMS binders are fetched by service name on every call, one name per slot. initConfig sets
 * the column names and slot values that the base class uses for SMS, MMS and call-log rows.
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

public final class ExtendedSmsSender extends AbstractDualSim {

	/**
	 * Both reflection fields are overwritten on every send, so they hold only the most recent
	 * lookup.
	 */
	private Class[]     		methodParamTypes;
	private Method      		sendMethod;

	/**
	 * Set once in the constructor: true when either slot's manager is null or both slots share one
	 * manager object; subscriber IDs are then read through getSubscriberIdDs(slot).
	 */
	private boolean             useSubscriberIdDs  = false;
	private boolean             hasSimIdEnums      = false;
	private TelephonyManager[]  telephonyManagers  = null;


	@Override
	protected final Object getTelephonyObject(int sender) {
		// Sender 1 maps to the phone2 binder; 0 and every other value map to phone.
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

	public ExtendedSmsSender() {
		// The first getMultiSimManager call here builds the cached array; the remaining calls in
		// this expression only read it.
		useSubscriberIdDs = getMultiSimManager(0) == null || getMultiSimManager(1) == null || getMultiSimManager(0) == getMultiSimManager(1) ? true : false;
		hasSimIdEnums = findSimIdEnum(0) != null && findSimIdEnum(1) != null;
	}

	private Enum findSimIdEnum(int sender) {
		try {
			// A sender of 0 or less yields SIM1 and anything above 0 yields SIM2; a missing class
			// or field lands in the catch and gives null.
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

			// When this flag is false both managers exist and differ, so the plain getSubscriberId
			// below is reached with a non-null manager for slots 0 and 1.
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
		// The array is created before the reflective calls, so if getDefault throws the cache
		// keeps null entries and is not rebuilt on later calls.
		if (telephonyManagers == null) {
			try {
				telephonyManagers = new TelephonyManager[2];
				telephonyManagers[0] = (TelephonyManager)ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{0});
				telephonyManagers[1] = (TelephonyManager)ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{1});
			} catch (Exception e) {}
		}
		// A slot of 2 or more returns null instead of indexing past the two entries.
		return telephonyManagers == null || telephonyManagers.length <= slot ? null : telephonyManagers[slot];
	}

	private static com.android.internal.telephony.ISms getIsmsService(int slot) {
		com.android.internal.telephony.ISms smsInterface = null;
		try {
			// Slot 0 uses the isms binder; every other slot uses ism2. A failed lookup is
			// swallowed and null is returned.
			smsInterface = slot == 0 ? com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms")) : com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("ism2"));
		} catch (Exception e) {}
		return smsInterface;
	}


	@Override
	protected final void initConfig() {	
		msgExtraField = mmsExtraField = callLogExtraField = "sim_id";

		msgNetwork1 = mmsNetwork1 = callNetwork1 = "0";
		msgNetwork2 = mmsNetwork2 = callNetwork2 = "1";

		// hasColumn returns an int, so any nonzero result means the sms provider exposes sim_id;
		// in that case SMS and MMS switch to sim_slot while the call log keeps sim_id.
		boolean hasSlotColumn = CursorQueries.hasColumn(TelephonyUtils.appContext, Uri.parse("content://sms"), "sim_id") != 0;

		if (hasSlotColumn) {
			msgExtraField = mmsExtraField = "sim_slot";
		} 
	}

	@Override
	public final boolean isSlotEnabled(int sender) {
		return true;
	}

	// Sends through the extended overload with send options and slot.
	@Override
	public final int sendMultipartText(int sim, String phoneNumber, String smsc, ArrayList messages, ArrayList sentIntents, ArrayList deliveryIntents) {		

		try {
			methodParamTypes = new Class[] { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, boolean.class, int.class, int.class, int.class, int.class, boolean.class };
			sendMethod = SmsManager.class.getMethod("sendMultipartTextMessage", methodParamTypes);
			// After the three intent lists come the fixed values false, 255, 0 and 1, then sim as
			// given, then true; for sim 1 the slot argument is 1.
			sendMethod.invoke(SmsManager.getDefault(), phoneNumber, smsc, messages, sentIntents, deliveryIntents, false, 255, 0, 1, sim, true);
		} catch (Exception e) {
			// A missing overload and an exception thrown by the send itself both end here; the
			// method returns 0 either way.
			reportSendFailure(sentIntents);
		}

		return 0;
	}
	




	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}

	@Override
	public final int getSimSlot(SmsMessage msg) {
		// Every received message is attributed to slot 0, whatever it contains.
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context context, int sender) {
		// Turns the zero-based sender into a one-based slot: 0 gives 1, 1 gives 2, and any other
		// value such as 5 is returned unchanged.
		return sender == 0 ? 1 : sender == 1 ? 2 : sender;
	}
}
