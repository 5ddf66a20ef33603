/*
 * Adapts the dual-SIM abstraction to the platform TelephonyManager and SmsManager, calling
 * per-slot methods such as getSubscriberId and getSimState by reflection with the zero-based slot
 * index. Both managers are fetched lazily and cached, while the ITelephony proxy is rebuilt from
 * the phone binder on each call. Records are keyed by sub_id, with values 0 and 1.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class SubIdSimProvider extends AbstractDualSim {
	private Object smsManager = null;
	private Object phoneService = null;

	@Override
	protected final Object getTelephonyObject(int simPos) {
		// simPos is ignored; getInternalTelephony builds a new proxy each time, and if the lookup
		// throws it prints the stack and returns null.
		return getInternalTelephony();
	}

	@Override
	public final String getSubscriberId3(int simPos, Context ctx) {
		Object phoneService = this.getPhoneService(simPos);
		String subscriberId = null;
		try {
			Object[] args = new Object[]{simPos};
			// Throwable is caught, so even an Error from the reflective call leaves null.
			subscriberId = (String) ReflectionUtils.invokeMethod(phoneService,
					"getSubscriberId", args);
		} catch (Throwable ignored) {
		}
		return subscriberId;
	}

	private static com.android.internal.telephony.ITelephony getInternalTelephony() {
		com.android.internal.telephony.ITelephony telephonyStub;
		try {
			IBinder telephony = ServiceManagerProxy.getServiceBinder
					("phone");
			com.android.internal.telephony.ITelephony internalTelephony = com.android.internal.telephony.ITelephony.Stub
					.asInterface(telephony);
			telephonyStub = internalTelephony;
		} catch (Exception ex) {
			ex.printStackTrace();
			telephonyStub = null;
		}
		return telephonyStub;
	}

	@Override
	protected final Object getPhoneService(int simPos) {
		// Cached after the first non-null lookup; simPos is ignored, so both slots share one
		// manager.
		if (this.phoneService == null) {
			try {
				this.phoneService = TelephonyUtils.appContext
						.getSystemService(Context.TELEPHONY_SERVICE);
			} catch (Throwable ignored) {
			}
		}
		return this.phoneService;
	}

	@Override
	public final String getSimOperator(int simPos) {
		Object phoneService = this.getPhoneService(simPos);
		String simOperator;
		try {
			// One reflective getSimOperator attempt with the slot index, then the base
			// implementation.
			Object[] args = new Object[]{simPos};
			simOperator = (String) ReflectionUtils.invokeMethod(phoneService,
					"getSimOperator", args);
		} catch (Exception ignored) {
			simOperator = super.getSimOperator(simPos);
		}
		return simOperator;
	}

	@Override
	protected final Object getSmsService(int simPos) {
		if (this.smsManager == null) {
			try {
				// SmsManager.getDefault() is cached after the first successful call.
				this.smsManager = SmsManager.getDefault();
			} catch (Throwable ignored) {
			}
		}
		return this.smsManager;
	}

	@Override
	protected final void initConfig() {
		this.msgExtraField = "sub_id";
		this.mmsExtraField = "sub_id";
		this.callLogExtraField = "sub_id";
		// The zero-based values match simPos directly: slot 0 is "0" and slot 1 is "1".
		this.msgNetwork1 = "0";
		this.mmsNetwork1 = "0";
		this.callNetwork1 = "0";
		this.msgNetwork2 = "1";
		this.mmsNetwork2 = "1";
		this.callNetwork2 = "1";
	}

	@Override
	public final boolean isSlotEnabled(int simPos) {
		Object phoneService = this.getPhoneService(simPos);
		boolean simReady = false;
		try {
			Object[] args = new Object[]{simPos};
			// Only SIM_STATE_READY counts; a null service, a missing method or any other exception
			// leaves false.
			simReady = (Integer) ReflectionUtils.invokeMethod(phoneService,
					"getSimState", args) == TelephonyManager.SIM_STATE_READY;
		} catch (Exception ignored) {
		}
		return simReady;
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
		// Maps slot 0 to 1 and slot 1 to 2; for example, 5 comes back as 5.
		return simPos == 0 ? 1 : (simPos == 1 ? 2 : simPos);
	}
}
