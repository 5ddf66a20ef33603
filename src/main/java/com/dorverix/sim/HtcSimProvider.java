/*
 * Adapts the dual-SIM abstraction to a telephony manager whose extended methods take a phone type
 * rather than a slot index. getPhoneType turns a slot into that type: it asks the manager for its
 * main or sub phone type and falls back to defaults that the constructor sets from the device
 * model and the SMS provider's columns. Subscriber ids, device ids and ICC state are all read
 * through that type. detect accepts the device only when two distinct device ids exist or the
 * model is on a known list. The constructor also resolves by reflection the extended multipart
 * send method and the per-message SIM id accessor that sendMultipartText and getSimSlot use.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class HtcSimProvider extends AbstractDualSim {
	/**
	 * Resolved once in the constructor, together with getMessageSimIdMethod, and left null if that
	 * lookup throws.
	 */
	private Method sendExtMethod;
	private Class[] sendExtParamTypes;
	private Class smsMessageClass;
	private Method getMessageSimIdMethod;
	private Class[] simIdParamTypes;
	/**
	 * Fallback phone types for slot 0 and for any other slot when the manager cannot report them;
	 * the constructor changes them to 2 and 1 for models treated as CDMA.
	 */
	private int mainPhoneType = 1;
	private int subPhoneType = 5;
	private TelephonyManager telephonyManager = null;

	@Override
	public final Object getTelephonyObject(int simPos) {
		// A new ITelephony proxy for the "phone" binder is built on every call, and simPos is
		// ignored.
		Object telephony = com.android.internal.telephony.ITelephony.Stub
				.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
		return telephony;
	}

	@Override
	public final Object getPhoneService(int simPos) {
		return this.loadTelephonyManager();
	}

	public HtcSimProvider() {
		// If any lookup fails, the stack is printed and later reflective fields stay null.
		// getSimSlot then catches the failure and returns -1.
		try {
			this.sendExtParamTypes = new Class[]{String.class, String.class
					, java.util.ArrayList.class, java.util.ArrayList.class
					, java.util.ArrayList.class, Bundle.class, Integer.TYPE};
			Class sendExtManagerClass = Class.forName("android.telephony" +
					".HtcIfSmsManager");
			this.sendExtMethod =
					sendExtManagerClass.getMethod("sendMultipartTextMessageExt"
							, this.sendExtParamTypes);
			this.smsMessageClass = Class.forName("android.telephony" +
					".SmsMessage");
			this.simIdParamTypes = new Class[0];
			this.getMessageSimIdMethod =
					this.smsMessageClass.getMethod("getMessageSimId",
							this.simIdParamTypes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The model checks below use the lowercased model; a null model leaves the string empty,
		// so no substring matches and the endsWith test fails.
		String IsModelCDMA = TelephonyUtils.getModel();
		String IsModelCDMADetect = "";
		boolean isCDMA = false;
		if (IsModelCDMA != null) {
			IsModelCDMADetect = IsModelCDMA.toLowerCase();
			// return value is ignored
			IsModelCDMADetect.indexOf("809d");
			// A model containing any of these substrings, for example "t528d", is treated as CDMA
			// without checking the SMS columns.
			if (IsModelCDMADetect.indexOf("t528d") >= 0
			|| IsModelCDMADetect.indexOf("t328d") >= 0
			|| IsModelCDMADetect.indexOf("z510d") >= 0
			|| IsModelCDMADetect.indexOf("802d") >= 0
			|| IsModelCDMADetect.indexOf("jeldd") >= 0
			|| IsModelCDMADetect.indexOf("x720d") >= 0
			|| IsModelCDMADetect.indexOf("t329d") >= 0
			|| IsModelCDMADetect.indexOf("609d") >= 0
			|| IsModelCDMADetect.indexOf("t327d") >= 0
			|| IsModelCDMADetect.indexOf("603e") >= 0) {
				isCDMA = true;
			}
		}
		// Other models ending in "d" count as CDMA only when hasColumn returns 0 for
		// is_cdma_format.
		if (!isCDMA && IsModelCDMADetect.endsWith("d")) {
			int sdkCDMA = CursorQueries.hasColumn(TelephonyUtils.appContext,
					Telephony.Sms.CONTENT_URI, "is_cdma_format");
			if (sdkCDMA == 0) {
				isCDMA = true;
			}
		}
		if (isCDMA) {
			// In CDMA mode messages are keyed by is_cdma_format, with 1 for the first SIM and 0
			// for the second, while calls and MMS use 2 and 1, the same numbers as the phone-type
			// defaults set here.
			this.msgExtraField = "is_cdma_format";
			this.msgNetwork1 = "1";
			this.msgNetwork2 = "0";
			this.callNetwork1 = "2";
			this.mmsNetwork1 = "2";
			this.callNetwork2 = "1";
			this.mmsNetwork2 = "1";
			this.mainPhoneType = 2;
			this.subPhoneType = 1;
		}
		if (TelephonyUtils.getSdkVersion() >= 17) {
			// From SDK 17 on, the call-log values become 10 and 11 whatever the CDMA decision was,
			// and three further models switch messages to is_cdma_format with 0 and 1.
			this.callNetwork1 = "10";
			this.callNetwork2 = "11";
			if (IsModelCDMADetect.indexOf("802w") >= 0
			|| IsModelCDMADetect.indexOf("802t") >= 0
			|| IsModelCDMADetect.indexOf("d816w") >= 0) {
				this.msgExtraField = "is_cdma_format";
				this.msgNetwork1 = "0";
				this.msgNetwork2 = "1";
			}
		}
		// When nothing above chose is_cdma_format, it is still chosen if hasColumn returns nonzero
		// for sim_slot and 0 for is_cdma_format.
		if (!this.msgExtraField.equals("is_cdma_format")) {
			int sdkSimSlot = CursorQueries.hasColumn(TelephonyUtils.appContext,
					Telephony.Sms.CONTENT_URI, "sim_slot");
			if (sdkSimSlot != 0) {
				int isCdmaSim = CursorQueries.hasColumn
						(TelephonyUtils.appContext, Telephony.Sms.CONTENT_URI,
						"is_cdma_format");
				if (isCdmaSim == 0) {
					this.msgExtraField = "is_cdma_format";
					this.msgNetwork1 = "0";
					this.msgNetwork2 = "1";
				}
			}
		}
	}

	private int getPhoneType(int simPos) {
		// A result of 0 or below, including the -1 that queryPhoneType returns on failure, selects
		// the default type: slot 0 gets mainPhoneType and every other slot gets subPhoneType. With
		// non-CDMA defaults and a failing manager, slot 1 maps to 5.
		int phoneType = this.queryPhoneType(simPos);
		if (phoneType <= 0) {
			if (simPos == 0) {
				phoneType = this.mainPhoneType;
			} else {
				phoneType = this.subPhoneType;
			}
		}
		return phoneType;
	}

	private int queryPhoneType(int simPos) {
		TelephonyManager telephonyManager = this.loadTelephonyManager();
		int phoneType = -1;
		try {
			if (telephonyManager != null) {
				if (simPos == 0) {
					// Slot 0 asks getMainPhoneType and every other slot asks getSubPhoneType; a
					// null manager or any exception leaves -1.
					phoneType = (Integer) ReflectionUtils.invokeNoArgMethod
							(telephonyManager, "getMainPhoneType");
				} else {
					phoneType = (Integer) ReflectionUtils.invokeNoArgMethod
							(telephonyManager, "getSubPhoneType");
				}
			}
		} catch (Exception ignored) {
		}
		return phoneType;
	}

	@Override
	public final SimManager detect(Context ctx, boolean useExtField) {
		SimManager detectedSimManager1 = super.detect(ctx, useExtField);
		if (detectedSimManager1 == null) {
			return null;
		}
		try {
			// Reading the subscriber id for slot 0's phone type is the probe; a
			// NoSuchMethodException rejects the device.
			Object[] args = new Object[]{this.getPhoneType(0)};
			ReflectionUtils.invokeMethod(this.loadTelephonyManager(),
					"getSubscriberIdExt", args);
			String deviceId = this.getDeviceId2(0);
			String deviceId2 = this.getDeviceId2(1);
			// Two non-empty device ids that differ are taken as proof of two radios; the adapter
			// then returns itself rather than the base result.
			if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty
					(deviceId2) && !deviceId.equals(deviceId2)) {
				return this;
			}
			// Known dual-SIM models are accepted even without two distinct device ids
			boolean bHtcDevice = false;
			String model = TelephonyUtils.getModel();
			if (model != null) {
				String devTypeLower = model.toLowerCase();
				if (devTypeLower.indexOf("609d") >= 0
					|| devTypeLower.indexOf("603e") >= 0
					|| devTypeLower.indexOf("809d") >= 0
					|| devTypeLower.indexOf("802d") >= 0
					|| devTypeLower.indexOf("802w") >= 0
					|| devTypeLower.indexOf("802t") >= 0
					|| devTypeLower.indexOf("d816w") >= 0
					|| devTypeLower.indexOf("d816d") >= 0) {
					bHtcDevice = true;
				}
			}
			if (bHtcDevice) {
				return this;
			}
		} catch (NoSuchMethodException ignored) {
			return null;
		} catch (Throwable ignored) {
		}
		return null;
	}

	@Override
	public final ArrayList getAvailableSimPosList() {
		ArrayList availableSimPosList1 = new ArrayList();

		// Only indexes 0 and 1 are checked; a slot is listed when isSlotEnabled is true and
		// TelephonyUtils.isValidImsi accepts its subscriber id.
		for (int i = 0; i < 2; ++i) {
			if (this.isSlotEnabled(i)) {
				String imsi = this.getSubscriberId3(i, TelephonyUtils.appContext);
				if (TelephonyUtils.isValidImsi(imsi)) {
					availableSimPosList1.add(Integer.valueOf(i));
				}
			}
		}
		return availableSimPosList1;
	}

	@Override
	public final String getDeviceId2(int simPos) {
		TelephonyManager telephonyManager = this.loadTelephonyManager();
		String deviceId = null;

		try {
			deviceId = null;
			// The device id is requested by phone type, not by slot, so two slots that resolve to
			// the same type return the same id.
			Object[] phoneType = new Object[]{this.getPhoneType(simPos)};
			deviceId = (String) ReflectionUtils.invokeMethod(telephonyManager,
					"getDeviceIdExt", phoneType);
		} catch (Throwable ignored) {
			deviceId = null;
		}

		return deviceId;
	}

	@Override
	public final String getSubscriberId3(int simPos, Context context) {
		TelephonyManager telephonyManager = this.loadTelephonyManager();
		String subscriberId = null;
		try {
			subscriberId = null;
			Object[] phoneType = new Object[]{this.getPhoneType(simPos)};
			subscriberId = (String) ReflectionUtils.invokeMethod(
					telephonyManager, "getSubscriberIdExt", phoneType);
		} catch (Throwable ignored) {
			subscriberId = null;
		}
		return subscriberId;
	}

	private TelephonyManager loadTelephonyManager() {
		// The system service is fetched again on every call and stored in the field; if the lookup
		// throws, null is returned even when an earlier manager is cached.
		TelephonyManager tm = this.telephonyManager;
		tm = null;
		try {
			this.telephonyManager = (TelephonyManager) TelephonyUtils.appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm = this.telephonyManager;
		} catch (Throwable ignored) {
		}
		return tm;
	}

	@Override
	public final String getSimOperator(int simPos) {
		TelephonyManager telephonyManager = this.loadTelephonyManager();
		String simOperator;
		try {
			// Tries getSimOperator, then getSimOperatorExt, with the zero-based slot, and then the
			// base implementation.
			Object[] simIndex = new Object[]{simPos};
			simOperator = (String) ReflectionUtils.invokeMethod(
					telephonyManager, "getSimOperator", simIndex);
		} catch (Exception ignored) {
			try {
				Object[] args = new Object[]{simPos};
				simOperator = (String) ReflectionUtils.invokeMethod(
						telephonyManager, "getSimOperatorExt", args);
			} catch (Exception ignored2) {
				simOperator = super.getSimOperator(simPos);
			}
		}
		return simOperator;
	}

	@Override
	public final Object getSmsService(int simPos) {
		com.android.internal.telephony.ISms smsService = null;
		try {
			// The ISms proxy is rebuilt from the "isms" binder on each call; the result is null if
			// the lookup throws.
			IBinder smsBinder = ServiceManagerProxy.getServiceBinder("isms");
			com.android.internal.telephony.ISms smsStub = com.android.internal.telephony.ISms.Stub.asInterface(smsBinder);
			smsService = smsStub;
		} catch (Exception ignored) {
		}

		return smsService;
	}

	@Override
	protected final void initConfig() {
		// Call log and MMS are keyed by phone_type and messages by sim_slot, with 1 and 5 matching
		// the default main and sub phone types; the constructor may override these values.
		this.callLogExtraField = "phone_type";
		this.mmsExtraField = "phone_type";
		this.msgExtraField = "sim_slot";
		this.msgNetwork1 = "1";
		this.mmsNetwork1 = "1";
		this.callNetwork1 = "1";
		this.msgNetwork2 = "5";
		this.mmsNetwork2 = "5";
		this.callNetwork2 = "5";
	}

	@Override
	public final boolean isSlotEnabled(int simPos) {
		TelephonyManager telephonyManager = this.loadTelephonyManager();
		if (telephonyManager != null) {
			try {
				Object[] args = new Object[]{this.getPhoneType(simPos)};
				// Only a getIccState value of 5 for the slot's phone type counts as enabled.
				return (Integer) ReflectionUtils.invokeMethod(telephonyManager,
						"getIccState", args) == 5;
			} catch (Exception ignored) {
				return false;
			}

		} else {
			return false;
		}
	}

	@Override
	public final int sendMultipartText(int simPos, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
		// The platform's default send is used when simPos is 1, or when slot 1 is disabled and
		// slot 2 is enabled; isSlotEnabled(2) resolves through subPhoneType like any non-zero
		// slot.
		if (simPos != 1 && (this.isSlotEnabled(1) || !this.isSlotEnabled(2))) {
			if (simPos == 2) {
				// For simPos 2 the reflected extended send is called with a null Bundle and a
				// final int argument of 1.
				SmsManager smsManager = SmsManager.getDefault();

				try {
					Object[] invokArgs = new Object[]{
						destinationAddress, scAddress, parts, sentIntents,
						deliveryIntents, null, 1};
					this.sendExtMethod.invoke(smsManager, invokArgs);
				} catch (Exception ex) {
					reportSendFailure(sentIntents);
				}
			}
		} else {
			SmsManager.getDefault().sendMultipartTextMessage(destinationAddress,
					scAddress, parts, sentIntents, deliveryIntents);
		}

		// simPos is returned whether or not a send happened. Exceptions from the extended send are
		// reported as a generic failure through sentIntents.
		return simPos;
	}

	@Override
	public final String getSimIdColumn() {
		return "is_cdma_format";
	}

	@Override
	public final int getSimSlot(SmsMessage message) {
		// The reflected value is returned without being mapped to a slot index.
		Object[] methodArgs = new Object[0];
		int simId = -1;

		try {
			simId = (Integer) this.getMessageSimIdMethod.invoke(message, methodArgs);
		} catch (Exception ignored) {
		}

		return simId;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context ctx, int simPos) {
		// Maps slot 0 to 1 and slot 1 to 2; any other value, such as -1, passes through unchanged.
		return simPos == 0 ? 1 : (simPos == 1 ? 2 : simPos);
	}
}
