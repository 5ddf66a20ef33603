/*
 * Adapts the dual-SIM base class to a device where a vendor MultiSimManager class controls the
 * default subscription used when sending. Slot 0 uses the stock SmsManager call, while other slots
 * go through reflection on that vendor class and on SmsManager, and any error in either branch
 * ends in reportSendFailure. Per-slot TelephonyManager objects are cached in a two-element array
 * that the constructor fills and getPhoneService and getSubscriberId3 read. Telephony and SMS
 * binders are fetched by service name per call.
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

public final class SamsungSmsSender extends AbstractDualSim {

	/**
	 * Set in the constructor: true when a slot's manager is missing or both slots return the same
	 * object.
	 */
	private boolean useSubscriberIdDs = false;
	private boolean hasSimIdEnums = false;
	private TelephonyManager[] telephonyManagers = null;

	@Override
	protected final Object getTelephonyObject(int sender) {
		// Sender 1 selects phone2; every other value selects phone.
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

	public SamsungSmsSender() {
		// The first getMultiSimManager call fills the cache used by everything after it.
		useSubscriberIdDs = getMultiSimManager(0) == null || getMultiSimManager(1) == null || getMultiSimManager(0) == getMultiSimManager(1) ? true : false;
		hasSimIdEnums = findSimIdEnum(0) != null && findSimIdEnum(1) != null;
	}

	private Enum findSimIdEnum(int sender) {
		try {
			// A sender of 0 or less gives SIM1 and a greater one gives SIM2; any failure returns
			// null.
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
			// A false flag implies two distinct, non-null managers, so getSubscriberId below runs
			// on a real manager for slots 0 and 1.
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
				// Assigned before the reflective calls, so a throw leaves null entries that are
				// cached and not retried.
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
			// isms for slot 0 and ism2 for all others; a failed lookup returns null.
			smsInterface = slot == 0 ? com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms")) : com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("ism2"));
		} catch (Exception e) {}
		return smsInterface;
	}

	@Override
	protected final void initConfig() {	
		msgExtraField = mmsExtraField = callLogExtraField = "sim_id";
		msgNetwork1 = mmsNetwork1 = callNetwork1 = "0";
		msgNetwork2 = mmsNetwork2 = callNetwork2 = "1";

		// Any nonzero hasColumn result moves SMS and MMS to sim_slot; the call log keeps sim_id.
		boolean hasSlotColumn = CursorQueries.hasColumn(TelephonyUtils.appContext, Uri.parse("content://sms"), "sim_id") != 0;

		if (hasSlotColumn) {
			msgExtraField = mmsExtraField = "sim_slot";
		} 
	}

	@Override
	public final boolean isSlotEnabled(int sender) {
		return true;
	}

	// For a non-default SIM, switches the default subscription, sends, then switches back.
	@Override
	public final int sendMultipartText(int sim, String phoneNumber, String smsc, ArrayList messages, ArrayList sentIntents, ArrayList deliveryIntents) {		
		try {
			if (sim != 0) {
				// Order matters: set the default subscription, send, then restore it to 0. The
				// restore runs even if the send throws.
				Method setDefaultSubIdMethod = Class.forName("com.samsung.android.telephony.MultiSimManager").getMethod("setDefaultSubId", int.class, Long.class);
				// setDefaultSubId is static, so it gets a null receiver; the first argument is
				// always 2 and the sim index is widened to long and boxed to match the Long
				// parameter, so sim 1 passes 1L.
				setDefaultSubIdMethod.invoke(null, 2, (long) sim);

				try {
				Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
				Object smsManagerInstance = smsManagerClass.getMethod("getDefault").invoke(null);
				// The seven-parameter overload gets the usual five arguments, then an empty
				// String, then sim.
				smsManagerClass.getMethod("sendMultipartTextMessage", new Class[] { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, String.class, int.class }).invoke(smsManagerInstance, new Object[] { phoneNumber, smsc, messages, sentIntents, deliveryIntents, "", sim });

				} finally {
					setDefaultSubIdMethod.invoke(null, 2, 0L);
				}
			} else {
				// Sim 0 takes the stock five-argument call, with no switch and no reflection.
				SmsManager.getDefault().sendMultipartTextMessage(phoneNumber, smsc, messages, sentIntents, deliveryIntents);
			}
		} catch (Exception e) {
			// Also catches a failing restore in the finally block and any lookup error, for either
			// branch.
			reportSendFailure(sentIntents);
		}
		// Always 0; errors surface only through reportSendFailure.
		return 0;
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
		// Zero-based to one-based: 0 gives 1, 1 gives 2, and other values, such as 2, pass through
		// unchanged.
		return sender == 0 ? 1 : sender == 1 ? 2 : sender;
	}
}
