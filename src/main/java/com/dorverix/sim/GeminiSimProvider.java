/*
 * Adapts the dual-SIM abstraction to a telephony manager whose per-slot methods carry a Gemini
 * suffix and are called by reflection with the zero-based slot index unchanged. getPhoneService
 * finds a manager that answers getSubscriberIdGemini, trying the system telephony service before
 * TelephonyManager.getDefault(). detect accepts the device only if that method exists. initConfig
 * chooses which SMS and MMS column marks the SIM. No SMS service is offered, and sendMultipartText
 * sends nothing.
 */
package com.dorverix.sim;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class GeminiSimProvider extends AbstractDualSim {
	private boolean hasSimIdColumn = false;
	private Object telephonyManager = null;
	private Object phone = null;

	@Override
	protected final Object getTelephonyObject(int simPos) {
		// The ITelephony proxy is cached after the first success; if the binder lookup throws, the
		// field stays null and the next call retries.
		if (this.phone == null) {
			try {
				IBinder phoneBinder = ServiceManagerProxy.getServiceBinder
						("phone");
				Object geminiTelephony = com.android.internal.telephony.ITelephony.Stub.asInterface(phoneBinder);
				this.phone = geminiTelephony;
			} catch (Exception ignored) {
			}
		}
		return this.phone;
	}

	@Override
	public final Object getSmsService(int simPos) {
		return null;
	}

	@Override
	public final SimManager detect(Context ctx, boolean useExtField) {
		SimManager detectedSimManager1 = super.detect(ctx, useExtField);
		if (detectedSimManager1 == null)
			return detectedSimManager1;
		try {
			Object[] args = new Object[]{0};
			// A NoSuchMethodException from the slot-0 probe rejects the device; any other
			// Throwable keeps the base result.
			ReflectionUtils.invokeMethod(this.getPhoneService(0),
					"getSubscriberIdGemini", args);
			return detectedSimManager1;
		} catch (NoSuchMethodException ignored) {
			return null;
		} catch (Throwable ignored) {
			return detectedSimManager1;
		}
	}

	@Override
	public final String getSubscriberId3(int simPos, Context ctx) {
		Object phoneService = this.getPhoneService(simPos);
		String subscriberId = null;

		try {
			subscriberId = null;
			// The slot index is passed as-is, so slot 0 queries index 0; any failure yields null.
			Object[] args = new Object[]{simPos};
			subscriberId = (String) ReflectionUtils.invokeMethod(phoneService,
					"getSubscriberIdGemini", args);
		} catch (Throwable ignored) {
			subscriberId = null;
		}

		return subscriberId;
	}

	@Override
	protected final Object getPhoneService(int simPos) {
		if (this.telephonyManager == null) {
			this.telephonyManager = TelephonyUtils.appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		Object detectTelephonyManager;
		try {
			// The probe runs on every call, not just the first, so each per-slot query costs one
			// extra reflective call.
			Object[] args = new Object[]{0};
			ReflectionUtils.invokeMethod(this.telephonyManager,
					"getSubscriberIdGemini", args);
			detectTelephonyManager = this.telephonyManager;
		} catch (Throwable ignored) {
			// The system service lacks the Gemini methods: fall back to TelephonyManager.getDefault()
			try {
				// If getDefault also fails, the field keeps the system service and that object is
				// returned; once the field has been replaced, later calls probe the default
				// manager instead.
				Object defaultManager = ReflectionUtils.invokeStaticWithTypes
						("android.telephony.TelephonyManager", "getDefault", (Object[]) null,
								(Class[]) null);
				this.telephonyManager = defaultManager;
			} catch (Throwable ignored2) {
			}
			detectTelephonyManager = this.telephonyManager;
		}
		return detectTelephonyManager;
	}

	@Override
	public final String getSimOperator(int simPos) {
		Object phoneService = this.getPhoneService(simPos);
		String simOperator;
		try {
			// Tries the manager's getSimOperator with the slot index and uses the base
			// implementation on any exception.
			Object[] args = new Object[]{simPos};
			simOperator = (String) ReflectionUtils.invokeMethod(phoneService,
					"getSimOperator", args);
		} catch (Exception ignored) {
			simOperator = super.getSimOperator(simPos);
		}
		return simOperator;
	}

	@Override
	protected final void initConfig() {
		this.callLogExtraField = "moduletype";
		this.msgExtraField = "sim_id";
		this.mmsExtraField = "sim_id";
		Uri SMS_URI = Telephony.Sms.CONTENT_URI;
		// When hasColumn returns 0 for itemInfoid, both message columns switch from sim_id to
		// itemInfoid and hasSimIdColumn is set; the network values below apply in both cases.
		if (CursorQueries.hasColumn(TelephonyUtils.appContext, SMS_URI,
				"itemInfoid") == 0) {
			this.msgExtraField = "itemInfoid";
			this.mmsExtraField = "itemInfoid";
			this.hasSimIdColumn = true;
		}
		this.msgNetwork1 = "1";
		this.mmsNetwork1 = "1";
		this.callNetwork1 = "1";
		this.msgNetwork2 = "2";
		this.mmsNetwork2 = "2";
		this.callNetwork2 = "2";
	}

	@Override
	public final boolean isSlotEnabled(int simPos) {
		Object phoneService = this.getPhoneService(simPos);
		if (phoneService != null) {
			try {
				Object[] args = new Object[]{simPos};
				// getSimStateGemini must return SIM_STATE_READY; a null manager or any exception
				// gives false.
				return (Integer) ReflectionUtils.invokeMethod(phoneService,
						"getSimStateGemini", args) == TelephonyManager.SIM_STATE_READY;
			} catch (Exception ignored) {
			}
		}
		return false;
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
		// Maps slot 0 to 1 and slot 1 to 2; other values, such as 2, come back unchanged.
		return simPos == 0 ? 1 : (simPos == 1 ? 2 : simPos);
	}

	@Override
	public final int sendMultipartText(int simPos, String destinationAddress, String scAddress,
	                                   ArrayList parts,
	                                   ArrayList sentIntents, ArrayList deliveryIntents) {
		// Returns 0 without sending anything.
		return 0;
	}
}
