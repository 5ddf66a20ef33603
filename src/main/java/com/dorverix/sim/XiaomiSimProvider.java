/*
 * Sends multipart SMS through the platform SmsManager, taking a per-slot instance from a
 * getDefault(int) overload resolved by reflection. tryInit runs loadMethods, which stores both
 * Method objects in static fields shared by every instance, and sendMultipartText depends on them.
 * Telephony and SMS binders come from named services chosen by whether the slot is above 0. SIM
 * state and operator queries use reflection on the inherited phone service.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class XiaomiSimProvider extends AbstractDualSim {

    /**
     * Manager obtained for the slot of the most recent send; each send replaces it.
     */
    private Object smsManager;
    protected static Method sendMethod;
    private static Method getDefaultMethod;

    public XiaomiSimProvider() {
    }
    
    @Override
    protected final Object getTelephonyObject(int slot) {
        return getTelephony(slot);
    }
    
    @Override
    protected final Object getSmsService(int slot) {
        return getSmsService3(slot);
    }
    
    private static boolean loadMethods() {
        try {
            final Class<?> forName = Class.forName("android.telephony.SmsManager");
            final Class<?>[] parameterTypes = new Class[5];
            parameterTypes[0] = String.class;
            parameterTypes[1] = String.class;
            parameterTypes[2] = ArrayList.class;
            parameterTypes[3] = ArrayList.class;
            parameterTypes[4] = ArrayList.class;
            // getDeclaredMethod finds only methods declared on SmsManager itself. If getDefault
            // resolves but the send method does not, getDefaultMethod stays set while sendMethod
            // may stay null, so a later send throws inside its try and is reported as a failure.
            getDefaultMethod = forName.getDeclaredMethod("getDefault", new Class[] {
                int.class
            });
            sendMethod = forName.getDeclaredMethod("sendMultipartTextMessage", parameterTypes);
            sendMethod.setAccessible(true);
            DebugLog.traceDebug("QualcommDualSimForXiaoMi success!!!");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    public int sendMultipartText(int simSlot, String smscAddress, String destAddress,
                                 ArrayList mSmsHeader, ArrayList parts, ArrayList sentIntent) {
        try {
            if (getDefaultMethod != null) {
                // The slot goes straight to getDefault(int), so slot 1 gives getDefault(1). When
                // getDefaultMethod was never resolved the block is skipped: nothing is sent or
                // reported, and 0 is still returned.
                smsManager = getDefaultMethod.invoke(null, simSlot);
                sendMethod.invoke(smsManager, smscAddress, destAddress, mSmsHeader, parts, sentIntent);
            }
            DebugLog.traceDebug("QualcommDualSim 2 send SMS success!!!");
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and reported through reportSendFailure with the parts, and the
            // result is 0 either way.
            reportSendFailure(parts);
        }
        return 0;
    }

    public final SimManager tryInit() {
        // Returns this when both methods resolved, and null otherwise.
        if (loadMethods()) {
            return this;
        }
        return null;
    }
    
    @Override
    public String getSubscriberId3(int slotIndex, Context context) {
        return null;
    }
    
    private static com.android.internal.telephony.ITelephony getTelephony(int slot) {
        com.android.internal.telephony.ITelephony itelephony = null;
        try {
            // Slot 0 or below binds "phone" and any higher slot binds "phone2"; a failed lookup
            // gives null.
            if (slot > 0) {
                itelephony = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
            } else {
                itelephony = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itelephony;
    }
    
    private static com.android.internal.telephony.ISms getSmsService3(int slot) {
        com.android.internal.telephony.ISms iSmsService = null;
        try {
            if (slot > 0) {
                iSmsService = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms2"));
            } else {
                iSmsService = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iSmsService;
    }
    
    @Override
    protected final void initConfig() {
        // Slot 1 uses network value "0" and slot 2 uses "1"; calls are keyed by "sim_index", and
        // messages and MMS by "sub_id".
        callLogExtraField = "sim_index";
        msgExtraField = "sub_id";
        mmsExtraField = "sub_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        callNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 = "1";
    }
    
    @Override
    public boolean isSlotEnabled(int slot) {
        try {
            Object mTelephonyManager = getPhoneService(slot);
            // Only SIM_STATE_READY counts; any exception, including a null state being unboxed,
            // gives false.
            boolean ready = ((Integer) ReflectionUtils.invokeMethod(
                    mTelephonyManager, "getSimState", new Object[]{Integer.valueOf(slot)})).intValue() == TelephonyManager.SIM_STATE_READY;
            return ready;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getSimOperator(int slot) {
        Object mTelephonyManager = getPhoneService(slot);
        String operator = null;
        try {
            operator =  (String) ReflectionUtils.invokeMethod(mTelephonyManager, "getSimOperator", new Object[] { Integer.valueOf(slot) });
        } catch (Exception e) {
        }
        // Only a null result, whether from a failure or from the call itself, uses the inherited
        // lookup; an empty string is returned as it is.
        if (operator == null) {
            operator = super.getSimOperator(slot);
        }
        return operator;
    }

    @Override
    public String getSimIdColumn() {
        DebugLog.traceDebug("getSimIDFieldNameInSmsMmsDB!!!");
        return "sim_id";
    }

    @Override
    public int getSimSlot(SmsMessage m) {
        return 0;
    }

    @Override
    public String getExtraKey() {
        return null;
    }
    
    @Override
    public int mapSlot(Context context, int slot) {
        // 0 becomes 1 and 1 becomes 2, while any other value comes back unchanged.
        if (slot == 0) slot = 1;
        else if (slot == 1) slot = 2;
        return slot;
    }

}
