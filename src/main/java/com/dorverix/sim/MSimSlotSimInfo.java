/*
 * Adapts the dual-SIM base class to a multi-SIM phone reached by reflection. One shared telephony
 * manager and one shared SMS manager come from static getDefault calls, and each is cached after
 * its first success. detect checks that the per-slot getSubscriberId exists and also resolves
 * SmsMessage.getMessageSimId and a static multipart send method into fields. getSimSlot and
 * sendMultipartText need those fields, so detect must run before either. In every call, the slot
 * index passed as an argument selects the SIM.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * A helper class that allows us to access to some hidden methods in a MSIM supported phone.
 */
public final class MSimSlotSimInfo
	extends AbstractDualSim
{
	private Object smsManager = null;
	private Object telephonyManager = null;
	/**
	 * Cached binder interface for phone_msim; it stays null until a lookup succeeds, so failures
	 * are retried on later calls.
	 */
	private com.android.internal.telephony.msim.ITelephonyMSim iTelephonyMSim = null;
	
	private Class smsMessageClass;
	private Class geminiSmsManagerClass;
	
	private Class[] sendArgTypes;
	private Class[] noArgTypes;
	
	/**
	 * Set in detect and null if that lookup failed; then getSimSlot gives -1 and sendMultipartText
	 * reports a failure.
	 */
	private Method getMessageSimIdMethod;
	private Method sendMultipartMethod;
	
	public MSimSlotSimInfo() {
		super();
	}
	
	@Override
	protected final Object getTelephonyObject(int mode) {
		return getITelephonyMSim();
	}
	
	@Override
	public final SimManager  detect(Context context, boolean compatibileTest) {
		SimManager adapter = super.detect(context, compatibileTest);
		
		if(adapter != null) {
			// the per-slot getSubscriberId must exist
			Object telephony = getPhoneService(0);
			try {
				// These lookups run before the getSubscriberId check, so the fields are set even
				// when the adapter is then rejected; a failure leaves the later fields null
				// without rejecting it.
				smsMessageClass = Class.forName("android.telephony.SmsMessage");
				noArgTypes = new Class[0];
				getMessageSimIdMethod = smsMessageClass.getMethod("getMessageSimId", noArgTypes);
				
				geminiSmsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
				// Parameter order of the send call (destination, service centre, parts, slot
				// index, sent intents, delivery intents), matched by the argument array in
				// sendMultipartText.
				sendArgTypes = new Class[6];
				sendArgTypes[0] = String.class;
				sendArgTypes[1] = String.class;
				sendArgTypes[2] = ArrayList.class;
				sendArgTypes[3] = int.class;
				sendArgTypes[4] = ArrayList.class;
				sendArgTypes[5] = ArrayList.class;
				
				sendMultipartMethod = geminiSmsManagerClass.getMethod("sendMultipartTextMessageGemini", sendArgTypes);
			} catch (Exception e1) {
			}

			try {
				// Only a NoSuchMethodException rejects the adapter, so the caller can try another;
				// other throwables keep it.
				ReflectionUtils.invokeMethod(telephony, "getSubscriberId", new Object[] { 0 });
			} catch (NoSuchMethodException e) {
				return null;
			} catch (Throwable e) {
			}
		}
		
		return adapter;
	}
	
	@Override
	public final String getSubscriberId3(int simSlotPos, Context context) {
		String strSub = null;
		Object telephony = getPhoneService(simSlotPos);
		try {
			// The slot index is passed as the argument to the shared manager; any throwable gives
			// null.
			strSub = (String)ReflectionUtils.invokeMethod(telephony, "getSubscriberId", new Object[] { simSlotPos});
		} catch (Throwable e) {
		}
		return strSub;
	}
	
	private com.android.internal.telephony.msim.ITelephonyMSim getITelephonyMSim() {
		if(iTelephonyMSim != null) {
			return iTelephonyMSim;
		}
		try {
			IBinder binder = ServiceManagerProxy.getServiceBinder("phone_msim");
			iTelephonyMSim = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(binder);
		} catch (Throwable e) {
			Object[] args = { tag, "getITelephonyMSim path=", TelephonyUtils.getMsimInterfaceDescriptor(), e};
		}
		return iTelephonyMSim;
	}
	
	@Override
	protected final Object getPhoneService(int simSlotPos) {
		// Caches the manager after the first success and ignores simSlotPos; while getDefault
		// fails, null is returned and each call retries.
		if (telephonyManager == null) {
			try {
				telephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class<?>[]) null);
			} catch (Throwable e) {
			}
		}
		return telephonyManager;
	}
	
	@Override
	public final String getSimOperator(int simSlotPos) {
		String simOperator = null;
		Object telephony = getPhoneService(simSlotPos);
		try {
			simOperator = (String) ReflectionUtils.invokeMethod(telephony, "getSimOperator", new Object[] { simSlotPos});
		} catch (Exception e) {
			simOperator = super.getSimOperator(simSlotPos);
		}
		return simOperator;
	}

	@Override
	protected final Object getSmsService(int mode) {
		// Same caching as the telephony manager: fetched once, and retried only while still null.
		if(smsManager == null) {			
			try {
				smsManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class<?>[]) null);
			} catch (Throwable e) {
			}
		}
		return smsManager;
	}
	
	@Override
	protected final void initConfig() {
	    // Message, MMS and call-log rows all use 0 and 1 here; only the call-log column name can
	    // change below.
	    this.callLogExtraField = "sim_slot_type";
	    this.msgExtraField = "sub_id";
	    this.mmsExtraField = "sub_id";
	    this.msgNetwork1 = "0";
	    this.mmsNetwork1 = "0";
	    this.callNetwork1 = "0";
	    this.msgNetwork2 = "1";
	    this.mmsNetwork2 = "1";
	    this.callNetwork2 = "1";
	    // When the column check returns any non-zero value, the call log is matched on sub_id
	    // instead of sim_slot_type.
	    if (CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, "sim_slot_type") != 0)
	    {
	      this.callLogExtraField = "sub_id";
	    }
	  }
	
	@Override
	public final boolean isSlotEnabled(int simSlotPos) {
		try {
			Object telephony = getPhoneService(simSlotPos);
			
			// A null manager or a null or non-Integer result throws inside the try, is printed and
			// gives false.
			if ((Integer)ReflectionUtils.invokeMethod(telephony, "getSimState", new Object[]{simSlotPos}) == TelephonyManager.SIM_STATE_READY) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public final int sendMultipartText(int simSlotPos, String destinationAddress, String scAddress,
			ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
		
		// The receiver passed to invoke is null because the send method is static; the slot is
		// boxed here and unboxed to the int parameter by reflection.
		Object[] args = new Object[6];
		args[0] = destinationAddress;
		args[1] = scAddress;
		args[2] = parts;
		args[3] = simSlotPos;
		args[4] = sentIntents;
		args[5] = deliveryIntents;
		
		try {
			this.sendMultipartMethod.invoke(null, args);
		} catch (Exception e) {
			// A null method, wrong arguments or a thrown send all come here: the sent intents go
			// to reportSendFailure and -1 is returned, while success returns the slot index.
			reportSendFailure(sentIntents);
			return -1;
		}
		
		return simSlotPos;
	}

	@Override
	public final String getSimIdColumn() {
		return "sim_id";
	}

	@Override
	public final int getSimSlot(SmsMessage sms) {
		Object[] args = new Object[0];
		int id = -1;
		try {
			// Gives -1 when detect did not resolve the method, when the call throws, or when the
			// result is not an Integer.
			id = ((Integer)getMessageSimIdMethod.invoke(sms, args)).intValue();
		} catch (Exception e) {
		}
		return id;
	}

	@Override
	public final String getExtraKey() {
		return null;
	}

	@Override
	public final int mapSlot(Context context, int simSlotPos) {
		// Converts 0-based to 1-based: 0 gives 1 and 1 gives 2, while other values such as 2 or -1
		// are unchanged.
		if(simSlotPos == 0) {
			return 1;
		} else if(simSlotPos == 1) {
			return 2;
		}
		return simSlotPos;
	}
	
}
