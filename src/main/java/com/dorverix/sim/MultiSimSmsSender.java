/*
 * Adapts the dual-SIM base class to a device whose SmsManager has a getDefault overload taking a
 * SimCardID enum, reached by reflection. Sending resolves a per-card SmsManager through that
 * overload and falls back when it is unavailable, reporting failure only when no step succeeds.
 * Per-slot TelephonyManager objects are cached in a two-element array that the constructor fills
 * and getPhoneService and getSubscriberId3 read. Telephony and SMS binders are fetched by service
 * name on each call. initConfig sets the column names and slot values the base class uses for SMS,
 * MMS and call-log rows.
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

public final class MultiSimSmsSender extends AbstractDualSim {

	/**
	 * The three reflection fields are reassigned at each step of every send and are not reused
	 * between sends.
	 */
	private Class               simManagerClass;	
	private Method      		sendMethod;
	private Class[]     		methodParamTypes;

	/**
	 * True when a slot's manager is missing or both slots share one object; getSubscriberId3 then
	 * calls getSubscriberIdDs(slot) by reflection.
	 */
	private boolean             useSubscriberIdDs  = false;
	private boolean             hasSimIdEnums      = false;
	private TelephonyManager[]  telephonyManagers  = null;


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

	public MultiSimSmsSender() {
		// The first lookup here fills the manager cache for the lifetime of the instance.
		useSubscriberIdDs = getMultiSimManager(0) == null || getMultiSimManager(1) == null || getMultiSimManager(0) == getMultiSimManager(1) ? true : false;
		hasSimIdEnums = findSimIdEnum(0) != null && findSimIdEnum(1) != null;
	}

	private Enum findSimIdEnum(int sender) {
		try {
			// Zero or negative senders map to SIM1 and positive ones to SIM2; any reflection
			// failure yields null.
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

			// If the flag is false the two managers are non-null and distinct, so the direct call
			// below has a manager for slots 0 and 1.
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
				// Allocated before the reflective calls, so a throwing getDefault leaves null
				// entries that stay cached.
				telephonyManagers = new TelephonyManager[2];
				telephonyManagers[0] = (TelephonyManager)ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{0});
				telephonyManagers[1] = (TelephonyManager)ReflectionUtils.invokeStatic("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{1});
			} catch (Exception e) {}
		}
		return telephonyManagers == null || telephonyManagers.length <= slot ? null : telephonyManagers[slot];
	}

	private static com.android.internal.telephony.ISms getIsmsService(int slot) {
		com.android.internal.telephony.ISms smsInterface = null;
		try {
			// Only slot 0 uses isms; any other slot, including negative ones, uses ism2.
			smsInterface = slot == 0 ? com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms")) : com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("ism2"));
		} catch (Exception e) {}
		return smsInterface;
	}


	@Override
	protected final void initConfig() {	
		msgExtraField = mmsExtraField = callLogExtraField = "sim_id";

		msgNetwork1 = mmsNetwork1 = callNetwork1 = "0";
		msgNetwork2 = mmsNetwork2 = callNetwork2 = "1";

		// Any nonzero hasColumn result switches SMS and MMS to sim_slot; the call log stays on
		// sim_id.
		boolean hasSlotColumn = CursorQueries.hasColumn(TelephonyUtils.appContext, Uri.parse("content://sms"), "sim_id") != 0;

		if (hasSlotColumn) {
			msgExtraField = mmsExtraField = "sim_slot";
		} 
	}

	@Override
	public final boolean isSlotEnabled(int sender) {
		return true;
	}

	// Tries getDefault(SimCardID) for the requested card, then the other, then the plain default manager.
	@Override
	public final int sendMultipartText(int sim, String phoneNumber, String smsc, ArrayList messages, ArrayList sentIntents, ArrayList deliveryIntents) {		

		// Tries three steps in order, each only if the previous one threw: the requested card, the
		// other card, then the plain default manager. If the SimCardID class is absent, getMethod
		// fails and the next step runs.
		try {
			simManagerClass = Class.forName("android.telephony.SmsManager");
			methodParamTypes = new Class[] { findSimCardIdClass() };
			// getDefault is static, so invoke gets a null receiver; sim 1 asks for ID_ONE and
			// every other value, such as 0 or 2, asks for ID_ZERO.
			sendMethod = simManagerClass.getMethod("getDefault", methodParamTypes);
			((SmsManager) sendMethod.invoke(null, resolveSimCardId(sim == 1 ? "ID_ONE" : "ID_ZERO"))).sendMultipartTextMessage(phoneNumber, smsc, messages, sentIntents, deliveryIntents);
		} catch (Exception e) {
			// Same lookup with the constants swapped, so sim 1 now tries ID_ZERO and other values
			// try ID_ONE.
			try {
				simManagerClass = Class.forName("android.telephony.SmsManager");
				methodParamTypes = new Class[] { findSimCardIdClass() };
				sendMethod = simManagerClass.getMethod("getDefault", methodParamTypes);
				((SmsManager) sendMethod.invoke(null, resolveSimCardId(sim == 1 ? "ID_ZERO" : "ID_ONE"))).sendMultipartTextMessage(phoneNumber, smsc, messages, sentIntents, deliveryIntents);
			} catch (Exception e1) {
				try {
					// Sends through whichever card the platform default manager is bound to; sim
					// is not used here.
					SmsManager.getDefault().sendMultipartTextMessage(phoneNumber, smsc, messages, sentIntents, deliveryIntents);
				} catch (Exception e2) {
				// Only the last exception is printed; the two earlier ones are discarded.
				e2.printStackTrace();
				reportSendFailure(sentIntents);
				}


		}	}




		// Returns 0 on every path, including a reported failure.
		return 0;
	}
	private static Class findSimCardIdClass() {
	
		try {
			// Catching Throwable also covers linkage errors; the class is looked up again each
			// time, with nothing cached.
			return Class.forName("com.android.internal.telephony.RILConstants$SimCardID");
		} catch(Throwable e) {
						return null;
		}
	}

	private static Object resolveSimCardId(String constantName) {
		try {
			Class cls = findSimCardIdClass();
			if(cls != null) {
				// An unknown constant name makes valueOf throw, which is caught so the method
				// returns null.
				return Enum.valueOf(cls, constantName);
			}
		} catch(Throwable e0) {}
		return null;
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
	public final int mapSlot(Context context, int sender) {
		// Zero-based sender to one-based slot: 0 gives 1, 1 gives 2, and others such as 3 pass
		// through.
		return sender == 0 ? 1 : sender == 1 ? 2 : sender;
	}
}
