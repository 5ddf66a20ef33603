/*
 * Adapts AbstractDualSim to builds that expose MSimTelephonyManager and MSimSmsManager. Each
 * manager is fetched by a reflective static getDefault call and then serves both slots, with the
 * slot passed as an int argument. detect accepts the device only when the base detection succeeds
 * and getSubscriberId(int) exists. Lookups keep a non-null result in a field and retry while the
 * field is null. Reflective failures are swallowed and become null, false or the superclass value.
 * Multipart text is sent instead through a SecondarySmsManager class loaded by name, whose Class
 * and Method are kept across calls.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsMessage;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Detector for builds with MSimTelephonyManager and MSimSmsManager. Slots are passed as int
 * arguments to a single shared manager.
 */
public final class MotorolaMSimAltDetector extends AbstractDualSim {

    /**
     * Each of these three stays null until its first successful lookup, and is then reused for
     * every slot.
     */
    private Object msimSmsManager;
    private Object msimTelephonyManager;
    private com.android.internal.telephony.remote.ITelephonyMSimAlt msimTelephony;
    /**
     * The reflective parts of SecondarySmsManager, filled in step by step on the first
     * sendMultipartText call.
     */
    private Class secondarySmsClass;
    private Class[] secondaryParamTypes;
    private Method secondarySendMethod;

    public MotorolaMSimAltDetector() {
        msimSmsManager = null;
        msimTelephonyManager = null;
        msimTelephony = null;
    }

    @Override
    public final SimManager detect(Context context, boolean writeLog) {
        // Probes getSubscriberId(int) only after the superclass detect succeeds. Any other
        // throwable keeps the detector.
        SimManager detector = super.detect(context, writeLog);
        if (detector != null) {
            // Always probes with slot 0, whatever slots the device has.
            Object phoneService = getPhoneService(0);
            try {
                ReflectionUtils.invokeMethod(phoneService, "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (Throwable t) {
                Object[] logArgs = {tag, "detect:simSlotPos", 0, t};
                // Only a missing getSubscriberId(int) rules this detector out
                if (t instanceof NoSuchMethodException) {
                    // Any other failure, such as the call itself throwing, leaves the base result
                    // in place.
                    detector = null;
                }
            }
        }
        return detector;
    }

    @Override
    public final String getSubscriberId3(int simSlotPos, Context ctx) {
        Object phone = getPhoneService(simSlotPos);
        String imsi = null;
        try {
            // Any throwable, including a ClassCastException when the result is not a String,
            // leaves imsi null.
            imsi = (String) ReflectionUtils.invokeMethod(phone, "getSubscriberId", new Object[]{Integer.valueOf(simSlotPos)});
        } catch (Throwable t) {
            Object[] logArgs = {tag, "getIMSI", simSlotPos, t};
        }
        return imsi;
    }

    @Override
    protected final Object getTelephonyObject(int slot) {
        // The slot is ignored: one "phone_msim" interface serves both slots.
        return getMSimTelephony();
    }

    private com.android.internal.telephony.remote.ITelephonyMSimAlt getMSimTelephony() {
        // A null result is not cached, so the next call tries the "phone_msim" binder again.
        if (msimTelephony == null) {
            try {
                IBinder binder = ServiceManagerProxy.getServiceBinder("phone_msim");
                msimTelephony = com.android.internal.telephony.remote.ITelephonyMSimAlt.Stub.asInterface(binder);
            } catch (Throwable t) {
                Object[] logArgs = {tag, "getITelephonyMSim path=", TelephonyUtils.getMsimInterfaceDescriptor(), t};
            }
        }
        return msimTelephony;
    }

    @Override
    protected final Object getPhoneService(int slot) {
        // The slot takes no part in the lookup; the one manager receives the slot as an argument
        // on each call.
        try {
            if (msimTelephonyManager == null) {
                msimTelephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager", "getDefault", (Object[]) null, (Class[]) null);
            }
        } catch (Throwable t) {
            Object[] logArgs = {tag, "getMSimTelephonyManager", slot, t};
        }
        return msimTelephonyManager;
    }

    @Override
    public final String getSimOperator(int slot) {
        Object phone = getPhoneService(slot);
        String op = null;
        try {
            // Only Exception is caught here, unlike the Throwable catches elsewhere in this class,
            // so an Error still propagates.
            op = (String) ReflectionUtils.invokeMethod(phone, "getSimOperator", new Object[]{Integer.valueOf(slot)});
        } catch (Exception e) {
            // Any Exception falls back to the superclass answer for the same slot.
            op = super.getSimOperator(slot);
        }
        return op;
    }

    @Override
    protected final Object getSmsService(int slot) {
        // Same caching as getPhoneService: a failed lookup leaves the field null, so the next call
        // tries again.
        try {
            if (msimSmsManager == null) {
                msimSmsManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class[]) null);
            }
        } catch (Throwable t) {
            Object[] logArgs = {tag, "getmMSimSmsManager", slot, t};
        }
        return msimSmsManager;
    }

    @Override
    protected final void initConfig() {
        // The call log uses "subslotcard" while messages and MMS use "sub_id". The network values
        // are 0-based, like the slot arguments.
        msgExtraField = "sub_id";
        callLogExtraField = "subslotcard";
        mmsExtraField = "sub_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        callNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 = "1";
    }

    @Override
    public final boolean isSlotEnabled(int slot) {
        boolean ready = false;
        Object phone = getPhoneService(slot);
        if (phone != null) {
            try {
                // A null result fails the unboxing with a NullPointerException, which the catch
                // turns into false.
                int state = ((Integer) ReflectionUtils.invokeMethod(phone, "getSimState", new Object[]{Integer.valueOf(slot)})).intValue();
                ready = state == 5; // TelephonyManager.SIM_STATE_READY
            } catch (Throwable t) {
                Object[] logArgs = {tag, "isSimStateIsReady", slot, t};
            }
        }
        return ready;
    }

    @Override
    public final String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public final String getExtraKey() {
        return null;
    }

    @Override
    public final int getSimSlot(SmsMessage sms) {
        // Every message is reported as slot 0, whatever its contents.
        return 0;
    }

    @Override
    public final int mapSlot(Context ctx, int slot) {
        // Shifts to 1-based numbers: 0 gives 1 and 1 gives 2, while any other value, such as 5, is
        // returned unchanged.
        if (slot == 0) {
            slot = 1;
        } else if (slot == 1) {
            slot = 2;
        }
        return slot;
    }

    @Override
    public final int sendMultipartText(int slot, String dest, String text,
                                ArrayList dataParts, ArrayList sentIntents, ArrayList deliveryIntents) {
        // The slot is not passed on; every send goes through the same SecondarySmsManager
        // instance.
        try {
            if (secondarySmsClass == null) {
                // A ClassNotFoundException here lands in the catch, and the field stays null, so
                // the next send tries again.
                secondarySmsClass = Class.forName("com.motorola.telephony.SecondarySmsManager");
            }
            if (secondaryParamTypes == null) {
                secondaryParamTypes = new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class};
            }
            if (secondarySendMethod == null) {
                secondarySendMethod = secondarySmsClass.getMethod("sendMultipartTextMessage", secondaryParamTypes);
            }
            // Unlike the send method, getDefault is looked up and called on every send; it is
            // static, so the receiver passed is null.
            Method getDefault = secondarySmsClass.getMethod("getDefault", new Class[0]);
            Object smsInstance = getDefault.invoke(null);
            Object[] args = new Object[]{dest, text, dataParts, sentIntents, deliveryIntents};
            secondarySendMethod.invoke(smsInstance, args);
        } catch (Exception e1) {
            DebugLog.logError("sendMessageMethod3:" + e1);
            // Any Exception, including an InvocationTargetException from the send itself, is
            // logged and hands sentIntents to reportSendFailure. The method returns 0 either way,
            // so the caller cannot tell success from failure by the return value.
            reportSendFailure(sentIntents);
        }
        return 0;
    }
}
