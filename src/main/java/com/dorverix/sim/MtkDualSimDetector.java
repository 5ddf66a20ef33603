/*
 * Adapts a dual-SIM device whose phone manager has per-slot methods ending in Gemini, with SMS
 * sent through the static GeminiSmsManager.sendMultipartTextMessageGemini. The default constructor
 * resolves reflective handles and registers a SimChangeObserver, whose onChange reruns
 * updateSimIds and updateSimNamesByDevice so the slot values follow SIM changes. initConfig sets
 * the column names, fills slot values from each SIM's ICCID and then applies device-specific
 * overrides. Most queries try the Gemini method first and then fall back to the plain method, the
 * factory's fallback detector or the superclass.
 */
package com.dorverix.sim;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorverix.MmsApp;
import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class MtkDualSimDetector extends AbstractDualSim {
	private Object telephonyManager = null;
	private Method getMessageSimIdMethod;
	private Method getMessagesFromIntentMethod;
	private Method geminiSendMethod;
	private Class smsMessageClass;
	private Class intentsClass;
	private Context context;
	private Class geminiSmsManagerClass;
	private ContentObserver simObserver = null;
	private Class[] geminiSendParamTypes;
	private Class[] intentsParamTypes;
	private Class[] getSimIdParamTypes;
	/**
	 * True only when initGeminiSendMethod resolved the static send method.
	 */
	private boolean geminiAvailable;
	/**
	 * Set only by the send-only constructor; lets a failed send be forwarded to the fallback
	 * detector.
	 */
	private boolean sendViaFallback;

	public MtkDualSimDetector() {
		try {
			simObserver = new SimChangeObserver(this, null);
			initGeminiSendMethod();
			smsMessageClass = Class.forName("android.telephony.SmsMessage");
			getSimIdParamTypes = new Class[0];
			getMessageSimIdMethod = smsMessageClass.getMethod("getMessageSimId", getSimIdParamTypes);
			intentsClass = Class.forName("android.provider.Telephony$Sms$Intents");
			intentsParamTypes = new Class[] { Intent.class };
			getMessagesFromIntentMethod = intentsClass.getMethod("getMessagesFromIntent", intentsParamTypes);
			// Registration comes last in the try, so a failure in any lookup above leaves the
			// observer unregistered.
			TelephonyUtils.registerSimObserver(simObserver);
		} catch (Throwable ex) {
		}
	}

	// Send-only instance: falls back to the factory's detector when the Gemini send fails.
	public MtkDualSimDetector(byte fallbackMarker) {
		// Only the send method is resolved here; the message-id handle stays null, so getSimSlot
		// returns -1 on this instance.
		sendViaFallback = true;
		initGeminiSendMethod();
	}

	private void initGeminiSendMethod() {
		try {
			geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
			geminiSendParamTypes = new Class[] { String.class, String.class, ArrayList.class, int.class, ArrayList.class,
					ArrayList.class };
			geminiSendMethod = geminiSmsManagerClass.getMethod("sendMultipartTextMessageGemini", geminiSendParamTypes);
			this.geminiAvailable = true;
		} catch (Exception ex) {
			this.geminiAvailable = false;
		}
	}

	private String getSimIccId(int arg_sl) {
		String res = null;

		try {
			// The ICCID of the slot's SIM, or null when the Gemini method is missing or fails.
			res = (String) ReflectionUtils.invokeMethod(getPhoneService(arg_sl), "getSimSerialNumberGemini",
					new Object[] { Integer.valueOf(arg_sl) });
		} catch (Throwable t) {
		}

		return res;
	}

	private int getSimIdForSlot(int arg_sl) {
		int res = -1;
		// Maps the ICCID to an index through TelephonyUtils; with no ICCID or a negative index the
		// default SIM slot is used, and that can itself be negative.
		String ssid = getSimIccId(arg_sl);

		if (ssid != null) {
			res = TelephonyUtils.getSlotIndexByIccId(ssid);
		}

		if (res < 0) {
			res = TelephonyUtils.getDefaultSimSlot();
		}

		return res;
	}

	final void updateSimIds() {
		int sim1 = getSimIdForSlot(0), sim2 = getSimIdForSlot(1);
		// A negative id falls back to the slot's position: ids -1 and 3, for example, give "0" for
		// SIM 1 and "3" for SIM 2, applied alike to messages, MMS and calls.
		String sim1s = (sim1 < 0) ? "0" : String.valueOf(sim1);

		msgNetwork1 = sim1s;
		mmsNetwork1 = sim1s;
		callNetwork1 = sim1s;

		sim1s = (sim2 >= 0) ? String.valueOf(sim2) : "1";

		msgNetwork2 = sim1s;
		mmsNetwork2 = sim1s;
		callNetwork2 = sim1s;
	}

	@Override
	public final SimManager detect(Context context, boolean isInit) {
		// Stores the context, then keeps the superclass result only if the phone manager has
		// getCallStateGemini; NoSuchMethodException rejects it, other Throwables do not.
		this.context = context;
		SimManager ret = super.detect(context, isInit);
		if (ret != null) {
			Object telephonyManager = getPhoneService(0);
			try {
				ReflectionUtils.invokeMethod(telephonyManager, "getCallStateGemini", new Object[] { Integer.valueOf(0) });
			} catch (NoSuchMethodException nme) {
				ret = null;
			} catch (Throwable t) {
			}
		}
		return ret;
	}

	@Override
	public final String getSubscriberId3(int arg_sl, Context arg_cx) {
		String sid = null;
		Object tm = getPhoneService(arg_sl);

		try {
			// Tries the Gemini variant first; if it throws, the plain getSubscriberId with the
			// slot is tried, and null is returned when both fail.
			sid = (String) ReflectionUtils.invokeMethod(tm, "getSubscriberIdGemini", new Object[] { Integer.valueOf(arg_sl) });
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				sid = (String) ReflectionUtils.invokeMethod(tm, "getSubscriberId", new Object[] { Integer.valueOf(arg_sl) });
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		return sid;
	}

	@Override
	protected final Object getTelephonyObject(int arg_sl) {
		Object iit = null;
		try {

			// Uses the "phone" service binder first and, if that is null, asks the shared phone
			// manager for getITelephony.
			iit = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));

			if (iit == null) {

				iit = ReflectionUtils.invokeNoArgMethod(getPhoneService(arg_sl), "getITelephony");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return iit;
	}

	@Override
	protected final Object getPhoneService(int arg_sl) {
		Object rInfo = null;
		// Once cached, the manager is returned without probing again; the slot is ignored.
		if (null != telephonyManager)
			return telephonyManager;
		else {
			telephonyManager = MmsApp.getInstance().getSystemService("phone");
			try {
				// If the app's phone service lacks getCallStateGemini or the call fails, the
				// static TelephonyManager.getDefault result replaces it; when that also throws,
				// null is stored and the next call starts over.
				ReflectionUtils.invokeMethod(telephonyManager, "getCallStateGemini", new Object[] { Integer.valueOf(0) });
				if (telephonyManager == null) {
				}
			} catch (Throwable t) {
				try {
					telephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.TelephonyManager", "getDefault",
							(Object[]) null, (Class[]) null);
				} catch (Throwable tt) {
					telephonyManager = null;
				}
			}
			rInfo = telephonyManager;
		}

		return rInfo;
	}

	@Override
	public final String getSimOperator(int arg_sl) {
		String rInf = null;
		Object ttm = getPhoneService(arg_sl);

		try {
			// Fallback order: per-slot getSimOperator, then getNetworkOperatorGemini on the static
			// default manager, then a non-empty value from the factory's fallback detector, then
			// the superclass.
			rInf = (String) ReflectionUtils.invokeMethod(ttm, "getSimOperator", new Object[] { Integer.valueOf(arg_sl) });
		} catch (Exception ex) {
			try {
				Class managerClass = Class.forName("android.telephony.TelephonyManager");
				Method getDefaultMethod = managerClass.getMethod("getDefault");

				Object telephonyManager = getDefaultMethod.invoke(null);
				Method getSimOperatorGeminiMethod = TelephonyManager.class.getMethod("getNetworkOperatorGemini", int.class);

				rInf = (String) getSimOperatorGeminiMethod.invoke(telephonyManager, arg_sl);
			} catch (Exception ex2) {
				if (TextUtils.isEmpty(rInf)) {
					SimManager sh = SimDetectorFactory.getFallbackDetector();
					if (sh != null) {
						rInf = sh.getSimOperator(arg_sl);
						if (!TextUtils.isEmpty(rInf)) {
							return rInf;
						}
					}
				}
				rInf = super.getSimOperator(arg_sl);
			}
		}

		return rInf;
	}

	@Override
	public final Object getSmsService(int arg_sl) {
		// Slot 0 or any negative slot uses "isms", and slot 1 or higher uses "isms2", so slots 1
		// and 2 get the same service.
		return (arg_sl > 0) ? getIsmsService(1) : getIsmsService(0);
	}

	private static com.android.internal.telephony.ISms getIsmsService(int arg_sl) {
		com.android.internal.telephony.ISms res = null;
		String serName = (arg_sl > 0) ? "isms2" : "isms";

		try {
			Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService", new Class[] { String.class });
			getServiceMethod.invoke(null, new Object[] { serName });

			res = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder(serName));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}

	@Override
	protected final void initConfig() {
		callLogExtraField = "simid";
		msgExtraField = "sim_id";
		mmsExtraField = "sim_id";

		// The ICCID-derived ids must be set first, because updateSimNamesByDevice then overrides
		// some of them for particular devices; the reverse order would discard those overrides.
		updateSimIds(); // 更新网络ID
		updateSimNamesByDevice();
	}

	@Override
	public final boolean isSlotEnabled(int sl) {

		Object tm = getPhoneService(sl);

		try {
			// A Gemini state other than SIM_STATE_READY returns false without trying other
			// sources; only an exception moves on to the plain getSimState, and if that also
			// throws, the fallback detector decides, or false when there is none.
			boolean r = TelephonyManager.SIM_STATE_READY == ((Integer) ReflectionUtils.invokeMethod(tm, "getSimStateGemini",
					new Object[] { Integer.valueOf(sl) })).intValue();
			if (r)
				return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			int st = 0;
			try {
				st = (Integer) ReflectionUtils.invokeMethod(tm, "getSimState", new Object[] { Integer.valueOf(sl) });
			} catch (Exception x) {
				SimManager sh = SimDetectorFactory.getFallbackDetector();
				if (sh != null)
					return sh.isSlotEnabled(sl);
			}
			if (st == TelephonyManager.SIM_STATE_READY)
				return true;
		}

		return false;
	}

	@Override
	public final int sendMultipartText(int subId, String dest, String msgText, ArrayList divMsgs, ArrayList sentPendIntents,
			ArrayList delPendIntents) {
		try {
			// subId fills the int parameter of the static send method; the trace is logged only
			// after a successful invoke.
			Object[] objarr = new Object[] { dest, msgText, divMsgs, subId, sentPendIntents, delPendIntents };
			geminiSendMethod.invoke(null, objarr);
			DebugLog.traceInfo("mtk_send_message:" + subId);
		} catch (Exception ex) {
			// Only send-only instances forward a failed send; otherwise, or with no fallback, the
			// sent intents report the failure. The forwarded result is ignored, and 0 is returned
			// either way.
			if (this.sendViaFallback) {
				SimManager sh = SimDetectorFactory.getFallbackDetector();
				if (sh != null) {
					sh.sendMultipartText(subId, dest, msgText, divMsgs, sentPendIntents, delPendIntents);
				} else {
					reportSendFailure(sentPendIntents);
				}

			} else {
				reportSendFailure(sentPendIntents);
			}
		}

		return 0;
	}

	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}

	final void updateSimNamesByDevice() {
		// No override applies unless both model and manufacturer are known. The manufacturer
		// checks are separate ifs on lowercased substrings, so when more than one matches, later
		// blocks overwrite earlier values.
		String deviceModel = TelephonyUtils.getModel();
		String manufacturer = TelephonyUtils.getManufacturer();

		if (deviceModel != null && manufacturer != null) {

			String str = deviceModel.toLowerCase();// 型号小写

			manufacturer = manufacturer.toLowerCase(); // 制造商小写

			if (manufacturer.indexOf("huawei") >= 0) {
				// The call log switches to "subscription" only when hasColumn returns 0 for it.
				if (CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, "subscription") == 0) {
					callLogExtraField = "subscription";
					callNetwork1 = "0";
					callNetwork2 = "1";
				}
				// A model match here resets every message, MMS and call slot to "0" and "1",
				// including values set by the column check just above.
				if (str.indexOf("g750-t01") >= 0) {
					msgNetwork1 = "0";
					mmsNetwork1 = "0";
					callNetwork1 = "0";
					msgNetwork2 = "1";
					mmsNetwork2 = "1";
					callNetwork2 = "1";
				}
			}

			if (manufacturer.indexOf("hisense") >= 0) {
				// Switches the call-log, message and MMS columns and numbers every slot from "0"
				// only when hasColumn returns 0 for "subtype".
				if (CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, "subtype") == 0) {
					callLogExtraField = "subtype";
					msgExtraField = "sub_id";
					mmsExtraField = "sub_id";

					msgNetwork1 = "0";
					mmsNetwork1 = "0";
					callNetwork1 = "0";
					msgNetwork2 = "1";
					mmsNetwork2 = "1";
					callNetwork2 = "1";
				}
			}
			if (manufacturer.contains("lenovo")) {
				// For this model only message and MMS values change; call values keep what earlier
				// steps set.
				if (str.contains("a360")) {
					msgNetwork1 = "7"; // SIM 1
					mmsNetwork1 = "7";
					msgNetwork2 = "8";
					mmsNetwork2 = "8";
				}
			}
			if (manufacturer.contains("coolpad")) {
				// For this model only the call-log values change.
				if (str.contains("8297")) {
					callNetwork1 = "0"; // SIM 1
					callNetwork2 = "1";
				}
			}
		}
	}

	@Override
	public final String getExtraKey() {
		return "pending_sim_id";
	}

	@Override
	public final int getSimSlot(SmsMessage msg) {
		// -1 when getMessageSimId was not resolved, as on send-only instances, or when the call
		// fails.
		int ret = -1;
		try {
			Object[] objarr = new Object[] {};
			ret = (Integer) getMessageSimIdMethod.invoke(msg, objarr);
		} catch (Exception ex) {
		}
		return ret;
	}

	@Override
	public final int mapSlot(Context context, int slot) {
		int ret = -1;
		try {
			// Looks up the record for the slot and reads its public mSimInfoId field, converting
			// it through its string form to an int; a field value of 2, for example, returns 2.
			// Any failure returns -1.
			Class simManagerClass = Class.forName("com.mediatek.telephony.SimInfoManager");
			Method getSimInfoMethod = simManagerClass.getMethod("getSimInfoBySlot", Context.class, int.class);
			Object simInfoRecordClass = getSimInfoMethod.invoke(null, context, slot);
			Class recordClass = Class.forName("com.mediatek.telephony.SimInfoManager$SimInfoRecord");
			Field subIdField = recordClass.getField("mSimInfoId");
			ret = Integer.valueOf(String.valueOf(subIdField.get(simInfoRecordClass)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * False when the static send method was not resolved, in which case sendMultipartText takes
	 * its failure path on every call.
	 */
	public final boolean isGeminiAvailable() {
		return this.geminiAvailable;
	}

}
