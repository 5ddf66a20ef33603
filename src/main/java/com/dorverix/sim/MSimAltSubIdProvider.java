/*
 * Adapts the dual-SIM abstraction to multi-SIM telephony and SMS managers reached through their
 * static getDefault methods; each is looked up by reflection once and cached. Slot indexes are
 * passed to the per-slot methods as zero-based values. initConfig keys messages, MMS and calls by
 * sub_id with 0 and 1. detect keeps the base result only when the phone manager has a
 * getSubscriberId that takes a slot.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsMessage;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;

import java.util.ArrayList;

public final class MSimAltSubIdProvider extends AbstractDualSim {
	private Object smsManager = null;
	private Object msimTelephony = null;
	/**
	 * Cached proxy of the phone_msim binder; it stays null after a failed lookup, so later calls
	 * retry.
	 */
	private com.android.internal.telephony.remote.ITelephonyMSimAlt msimPhone = null;

	@Override
	protected final Object getTelephonyObject(int simPos) {
		return getMSimPhone();
	}

	@Override
	public final SimManager detect(Context ctx, boolean useExtField) {
		SimManager detectedSimManager1 = super.detect(ctx, useExtField);
		if (detectedSimManager1 != null) {
			try {
				// The probe asks for slot 0's subscriber id. NoSuchMethodException rejects the
				// device and other Exceptions keep the base result, while an Error propagates
				// because only Exception is caught.
				Object[] args = new Object[]{0};
				ReflectionUtils.invokeMethod(this.getPhoneService(0),
						"getSubscriberId", args);
				return detectedSimManager1;
			} catch (NoSuchMethodException ignored1) {
				return null;
			} catch (Exception ignored) {
				return detectedSimManager1;
			}
		}
		return detectedSimManager1;
	}

	@Override
	public final String getSubscriberId3(int simPos, Context ctx) {
		Object phoneService = this.getPhoneService(simPos);
		String subscriberId = null;
		try {
			subscriberId = null;
			// Any exception, including a failed cast, gives null.
			Object[] simIndex = new Object[]{simPos};
			subscriberId = (String) ReflectionUtils.invokeMethod(phoneService, "getSubscriberId",
					simIndex);
		} catch (Exception ignored) {
			subscriberId = null;
		}
		return subscriberId;
	}

	private com.android.internal.telephony.remote.ITelephonyMSimAlt getMSimPhone() {
		if (this.msimPhone == null) {
			try {
				IBinder msimBinder = ServiceManagerProxy.getServiceBinder
						("phone_msim");
				com.android.internal.telephony.remote.ITelephonyMSimAlt telephony = com.android.internal.telephony.remote.ITelephonyMSimAlt.Stub
						.asInterface(msimBinder);
				this.msimPhone = telephony;
			} catch (Exception ignored) {
			}
		}
		return this.msimPhone;
	}

	@Override
	protected final Object getPhoneService(int simPos) {
		if (this.msimTelephony == null) {
			try {
				// getDefault is invoked with no arguments; a null result or an exception leaves
				// the field null, so the next call retries.
				Object invoke = ReflectionUtils.invokeStaticWithTypes
						("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null,
								(Class[]) null);
				this.msimTelephony = invoke;
			} catch (Exception ignored) {
			}
		}
		return this.msimTelephony;
	}

	@Override
	public final String getSimOperator(int simPos) {
		Object phoneService = this.getPhoneService(simPos);
		String simOperator;
		try {
			// One reflective attempt with the zero-based slot, then the base implementation on any
			// exception.
			Object[] simIndex = new Object[]{simPos};
			simOperator =
					(String) ReflectionUtils.invokeMethod(phoneService,
							"getSimOperator", simIndex);
		} catch (Exception ignored) {
			simOperator = super.getSimOperator(simPos);
		}
		return simOperator;
	}

	@Override
	protected final Object getSmsService(int simPos) {
		if (this.smsManager == null) {
			try {
				Object invoke = ReflectionUtils.invokeStaticWithTypes(
						"android.telephony.MSimSmsManager", "getDefault", (Object[]) null,
						(Class[]) null);
				this.smsManager = invoke;
			} catch (Exception ignored) {
			}
		}
		return this.smsManager;
	}

	@Override
	protected final void initConfig() {
		// The sub_id values are zero-based, so they equal simPos for both slots, whereas mapSlot
		// yields 1 and 2.
		this.msgExtraField = "sub_id";
		this.mmsExtraField = "sub_id";
		this.callLogExtraField = "sub_id";
		this.msgNetwork1 = "0";
		this.mmsNetwork1 = "0";
		this.callNetwork1 = "0";
		this.msgNetwork2 = "1";
		this.mmsNetwork2 = "1";
		this.callNetwork2 = "1";
	}

	@Override
	public final boolean isSlotEnabled(int simPos) {
		try {
			Object telephonyService = this.getPhoneService(simPos);
			if (telephonyService != null) {
				Object[] arg = new Object[]{simPos};
				// Only a state of 5 from getSimState counts as enabled; a null service or any
				// exception yields false.
				return (Integer) ReflectionUtils.invokeMethod(telephonyService,
						"getSimState", arg) == 5;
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
		// Maps slot 0 to 1 and slot 1 to 2; other values come back as given.
		return simPos == 0 ? 1 : (simPos == 1 ? 2 : simPos);
	}
}
