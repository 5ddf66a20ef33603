/*
 * Gives dual-SIM access on devices that expose MSimTelephonyManager and MSimSmsManager. Both are
 * reached by reflection and cached in fields after the first successful lookup. detect accepts the
 * device only when the inherited detection succeeds and the shared phone manager answers a
 * getSubscriberId that takes a slot. Slot queries then call slot-indexed methods on that one
 * manager. Multipart sending goes through SecondarySmsManager instead, whose class and send method
 * are looked up on the first send and then reused.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class MSimProvider extends AbstractDualSim {

    /**
     * Result of MSimSmsManager.getDefault(), filled by getSmsService; it stays null after a failed
     * lookup, so the next call tries again.
     */
    private Object msimSmsManager;

    private Object msimTelephonyManager;

    /**
     * Interface bound to the "phone_msim" service by getTelephonyMSim and returned for every slot.
     */
    private com.android.internal.telephony.msim.ITelephonyMSim telephonyPhone;

    /**
     * The send method, its parameter types and its declaring class are resolved on the first
     * sendMultipartText and kept for later sends.
     */
    private Method sendMethod;

    private Class[] sendParamTypes;

    private Class secondarySmsClass;

    public MSimProvider() {
        msimSmsManager = null;
        msimTelephonyManager = null;
        telephonyPhone = null;
    }

    @Override
    protected final Object getTelephonyObject(int slot) {
        // The slot is ignored, so both slots get the same interface, or null while binding fails.
        com.android.internal.telephony.msim.ITelephonyMSim iTelephonyMSim = getTelephonyMSim();
        return iTelephonyMSim;
    }

    @Override
    public SimManager detect(Context context, boolean extend) {
        SimManager instance = super.detect(context, extend);
        if (instance == null) {
            return null;
        }

        // Probe the slot-aware getSubscriberId; devices without it are not MSim
        int slotIndex = 0;
        try {
            Object phoneService = getPhoneService(slotIndex);
            ReflectionUtils.invokeMethod(phoneService, "getSubscriberId", new Object[]{slotIndex});
        } catch (NoSuchMethodException nEx) {
            return null;
        } catch (Throwable t) {
        }
        // Reached when the probe succeeded or failed in any way other than NoSuchMethodException,
        // so only a missing method rejects the device.
        return instance;
    }

    @Override
    public String getSimOperator(int slot) {
        Object mTelephonyManager = getPhoneService(slot);
        try {
            // Any exception from the slot-indexed call falls back to the inherited implementation,
            // while a null or empty answer is returned as it is.
            String s = (String) ReflectionUtils.invokeMethod(mTelephonyManager, "getSimOperator", new Object[] { slot });
            return s;
        } catch (Exception e) {
            return super.getSimOperator(slot);
        }
    }

    /**
     * Returns the MSimTelephonyManager instance, created on first use.
     */
    @Override
    protected final Object getPhoneService(int slot) {
        if (msimTelephonyManager == null) {
            try {
                // Failures are swallowed and leave the field null, so each later call retries the
                // lookup and callers must cope with a null manager.
                msimTelephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (Throwable t) {
            }
        }
        return msimTelephonyManager;
    }

    /**
     * Binds the telephony interface of the "phone_msim" service, once.
     */
    private com.android.internal.telephony.msim.ITelephonyMSim getTelephonyMSim() {
        try {
            if (telephonyPhone == null) {
                // Binds once; a failure leaves the field null, so this call returns null and the
                // next call retries.
                telephonyPhone = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone_msim"));
            }
        } catch (Throwable e) {
            Object[] logArgs = {tag, "getITelephonyMSim path=", TelephonyUtils.getMsimInterfaceDescriptor(), e};
        }
        return telephonyPhone;
    }

    @Override
    protected final Object getSmsService(int slot) {
        if (msimSmsManager == null) {
            try {
                msimSmsManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Throwable t) {
            }
        }
        return msimSmsManager;
    }

    @Override
    protected final void initConfig() {
        // Slot 1 maps to network value "0" and slot 2 to "1", for messages, MMS and calls alike.
        callLogExtraField = "subslotcard";
        msgExtraField = "sub_id";
        mmsExtraField = "sub_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        callNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 = "1";

        String model = TelephonyUtils.getModel();
        // Matching ignores case and looks for a substring, so a model string such as "ABC-XT685"
        // also switches the call-log column to "simtype".
        if (model != null && model.toLowerCase().indexOf("xt685") >= 0) {
            callLogExtraField = "simtype";
        }
    }

    @Override
    public boolean isSlotEnabled(int slotIndex) {
        Object mTelephonyManager = getPhoneService(slotIndex);
        if (mTelephonyManager != null) {
            try {
                // The slot counts as enabled only when getSimState reports SIM_STATE_READY; any
                // other state, a null manager or any thrown error gives false.
                Integer slotState = (Integer) ReflectionUtils.invokeMethod(mTelephonyManager, "getSimState", new Object[] { slotIndex });
                return slotState.intValue() == TelephonyManager.SIM_STATE_READY;
            } catch (Throwable t) {
            }
        }
        return false;
    }

    @Override
    public int sendMultipartText(int simSlot, String smscAddress, String destAddress, ArrayList mSmsHeader, ArrayList parts, ArrayList sentIntent) {
        try {
            // Each lookup runs only while its field is still null, so after a failure the next
            // send resumes from the first step that did not resolve.
            if (secondarySmsClass == null) {
                secondarySmsClass = Class.forName("com.motorola.telephony.SecondarySmsManager");
            }
            if (sendParamTypes == null) {
                sendParamTypes = new Class[5];
                sendParamTypes[0] = String.class;
                sendParamTypes[1] = String.class;
                sendParamTypes[2] = ArrayList.class;
                sendParamTypes[3] = ArrayList.class;
                sendParamTypes[4] = ArrayList.class;
            }
            if (sendMethod == null) {
                sendMethod = secondarySmsClass.getMethod("sendMultipartTextMessage",sendParamTypes);
            }

            Class[] barray = new Class[0];
            // The manager instance is fetched again on every send rather than cached, and the five
            // arguments match the cached parameter types with no slot among them.
            Object mSmsManager = secondarySmsClass.getMethod("getDefault", barray).invoke(null);
            Object[] param = new Object[5];
            param[0] = smscAddress;
            param[1] = destAddress;
            param[2] = mSmsHeader;
            param[3] = parts;
            param[4] = sentIntent;
            sendMethod.invoke(mSmsManager, param);
            return 0;
        } catch (Exception e) {
            // Each failure is logged and reported through reportSendFailure with the message
            // parts; the method returns 0 whether or not the send worked.
            DebugLog.logError("sendMessageMethod3:" + e);
            reportSendFailure(parts);
        }
        return 0;
    }

    @Override
    public String getSubscriberId3(int slotIndex, Context context) {
        String id = null;
        Object mTelephonyManager = getPhoneService(slotIndex);
        try {
            id = (String) ReflectionUtils.invokeMethod(mTelephonyManager, "getSubscriberId", new Object[]{slotIndex});
        } catch (Throwable t) {
            id = null;
        }
        return id;
    }

    @Override
    public String getSimIdColumn() {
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
        // Converts a zero-based slot to one-based: 0 becomes 1 and 1 becomes 2, while any other
        // value, such as 2 or -1, comes back unchanged.
        if (slot == 0) slot = 1;
        else if (slot == 1) slot = 2;
        return slot;
    }

}
