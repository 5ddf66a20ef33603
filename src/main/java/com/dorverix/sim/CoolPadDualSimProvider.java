/*
 * Adapts the dual-SIM abstraction to a vendor telephony layer reached only through reflection on
 * two lazily fetched singletons, one for phone queries and one for SMS. detect first defers to the
 * base class, then probes the phone singleton for getDualSubscriberId to decide whether this
 * adapter fits the device. The per-slot queries turn the zero-based simPos into the one-based
 * index the vendor methods take, so slot 0 is passed as 1. initConfig picks the content-provider
 * columns and values that tag each record with its SIM.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class CoolPadDualSimProvider extends AbstractDualSim {
	private final String providerName;
	/**
	 * Starts true and is cleared by the constructor when the message column is "network_type".
	 */
	private boolean useNetworkKey;
	/**
	 * Cached results of getSmsService and getPhoneService; null until the first successful lookup,
	 * and looked up again on every call while still null.
	 */
	private Object cpSmsManager;
	private Object cpTelephonyManager;

	@Override
	protected final Object getTelephonyObject(int simPos) {
		// simPos is ignored, so both slots share the ITelephony built from the "phone" binder, and
		// a new proxy is obtained on every call.
		return getInternalTelephony();
	}

	public CoolPadDualSimProvider() {
		this.providerName = "CoolPadDualSim";
		this.useNetworkKey = true;
		this.cpSmsManager = null;
		this.cpTelephonyManager = null;
		// Reads msgExtraField as it stands when the constructor body runs; initConfig can set the
		// same field to "network_type".
		if ("network_type".equals(this.msgExtraField)) {
			this.useNetworkKey = false;
		}
	}

	@Override
	public final SimManager detect(Context context, boolean useExtField) {
		// A null from the base detection ends the check at once; otherwise the probe below
		// decides.
		SimManager detectedSimManager1 = super.detect(context, useExtField);
		if (detectedSimManager1 == null)
			return detectedSimManager1;
		try {
			Object cpTelephonyManager =
					this.getPhoneService(0);
			Object[] argsDualSubscriberId = new Object[]{1};
			ReflectionUtils.getDeclaredMethods2(cpTelephonyManager);
			// The probe asks for the subscriber id of one-based slot 1 and discards the value. A
			// NoSuchMethodException means the vendor API is absent and the adapter declines with
			// null, while any other Throwable still accepts the base result.
			ReflectionUtils.invokeMethod(cpTelephonyManager,
					"getDualSubscriberId", argsDualSubscriberId);
			return detectedSimManager1;
		} catch (NoSuchMethodException ignored1) {
			return null;
		} catch (Throwable ignored2) {
			return detectedSimManager1;
		}
	}

	@Override
	public final String getSubscriberId3(int simPos, Context ctx) {
		Object phoneService = this.getPhoneService(simPos);
		String subscriberId = null;
		try {
			subscriberId = null;
			// Slot 0 becomes 1 and slot 1 becomes 2 for the vendor call; any failure, including a
			// wrong return type, yields null.
			Object[] argsUseNetworkKey = new Object[]{simPos + 1};
			subscriberId = (String) ReflectionUtils.invokeMethod(phoneService,
					"getDualSubscriberId", argsUseNetworkKey);
		} catch (Throwable ignored) {
			subscriberId = null;
		}
		return subscriberId;
	}

	private static com.android.internal.telephony.ITelephony getInternalTelephony() {
		com.android.internal.telephony.ITelephony telephonyExtend = null;
		try {
			IBinder telephonyService = ServiceManagerProxy.getServiceBinder
					("phone");
			com.android.internal.telephony.ITelephony telephonyExtended = com.android.internal.telephony.ITelephony.Stub.asInterface
					(telephonyService);
			telephonyExtend = telephonyExtended;
		} catch (Exception ignored) {
			telephonyExtend = null;
		}
		return telephonyExtend;
	}

	@Override
	protected final Object getPhoneService(int simPos) {
		// A failed lookup leaves the field null, so the next call tries getDefault again.
		if (this.cpTelephonyManager == null) {
			try {
				this.cpTelephonyManager =
						ReflectionUtils.invokeStaticNoArg(
								"com.yulong.android" +
										".telephony.CPTelephonyManager", "getDefault");
			} catch (Throwable ignored) {
			}
		}
		return this.cpTelephonyManager;
	}

	@Override
	public final String getSimOperator(int simPos) {
		Object phoneService = this.getPhoneService(simPos);
		String simOperator;
		try {
			// Tries getSimOperator, then getDualSimOperator, both with the one-based index, and
			// uses the base implementation only when both throw.
			Object[] args = new Object[]{simPos + 1};
			simOperator = (String) ReflectionUtils.invokeMethod(phoneService,
					"getSimOperator", args);
		} catch (Exception ignored) {
			try {
				Object[] args = new Object[]{simPos + 1};
				simOperator = (String) ReflectionUtils.invokeMethod(phoneService,
						"getDualSimOperator", args);
			} catch (Exception ignored2) {
				simOperator = super.getSimOperator(simPos);
			}
		}
		return simOperator;
	}

	@Override
	protected final Object getSmsService(int simPos) {
		if (this.cpSmsManager == null) {
			try {
				this.cpSmsManager = ReflectionUtils.invokeStaticNoArg(
						"com.yulong.android.telephony.CPSmsManager"
						, "getDefault");
			} catch (Throwable ignored) {
			}
		}
		return this.cpSmsManager;
	}

	@Override
	protected final void initConfig() {
		this.callLogExtraField = "moduletype";
		this.msgExtraField = "itemInfoid";
		this.mmsExtraField = "itemInfoid";
		this.msgNetwork1 = "1";
		this.mmsNetwork1 = "1";
		this.callNetwork1 = "1";
		this.msgNetwork2 = "2";
		this.mmsNetwork2 = "2";
		this.callNetwork2 = "2";
		// When hasColumn returns nonzero for itemInfoid on the SMS provider, messages and MMS are
		// keyed by network_type instead; the call-log column stays moduletype either way.
		int hasItemInfo = CursorQueries.hasColumn(TelephonyUtils.appContext,
				Telephony.Sms.CONTENT_URI, "itemInfoid");
		if (hasItemInfo != 0) {
			this.msgExtraField = "network_type";
			this.mmsExtraField = "network_type";
		}
	}

	@Override
	public final boolean isSlotEnabled(int simPos) {
		try {
			Object phoneService = this.getPhoneService(simPos);
			if (phoneService != null) {
				Object[] args = new Object[]{simPos + 1};
				// Only a state value of 5 from getDualSimState counts as enabled; a null service,
				// a failed call or any other state gives false.
				return (Integer) ReflectionUtils.invokeMethod(phoneService,
						"getDualSimState", args) == 5;
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	@Override
	public final int sendMultipartText(int simPos, String destinationAddress, String scAddress,
	                                   ArrayList parts,
	                                   ArrayList sentIntents, ArrayList deliveryIntents) {
		// Returns -4 without sending anything.
		return -4;
	}

	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}

	@Override
	public final int getSimSlot(SmsMessage message) {
		return 0;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context ctx, int simPos) {
		// Maps slot 0 to 1 and slot 1 to 2; any other value, such as 3 or -1, is returned
		// unchanged.
		return simPos == 0 ? 1 : (simPos == 1 ? 2 : simPos);
	}
}
