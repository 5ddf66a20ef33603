/*
 * Answers dual SIM queries through MSimTelephonyManager and MSimSmsManager, obtained reflectively
 * from their static getDefault methods, and through the ITelephonyMSim interface from the
 * "phone_msim" binder. Each object is cached after its first successful lookup and shared by both
 * slots, while the slot number is passed on each reflective call. Unlike the sibling helpers, it
 * prints every swallowed failure, reads the SIM operator per slot, and sends multipart SMS through
 * SmsManager.getDefault(int). initConfig keys all records with zero-based slot values and picks
 * the call-log column by probing the call log.
 */
package com.dorverix.sim;

import android.content.Context;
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
 * Dual SIM support through MSimTelephonyManager and MSimSmsManager.
 */
public final class MSimTelephonyHelper extends AbstractDualSim {
    private Object msimSmsManager = null;
    private Object msimTelephonyManager = null;
    private com.android.internal.telephony.msim.ITelephonyMSim msimTelephony;

    @Override
    protected Object getTelephonyObject(int slot) {
        return getMsimTelephony();
    }

    @Override
    public SimManager detect(Context context, boolean requiresSlot) {
        // A null superclass result is passed straight back. Otherwise slot 0 is probed for
        // getSubscriberId: a NoSuchMethodException rejects the device, and any other Throwable is
        // printed and the superclass result is kept.
        SimManager h = super.detect(context, requiresSlot);
        if(h == null) {
            return null;
        }
        int slot = 0;
        Object telephonyManager = getPhoneService(slot);
        try {
            ReflectionUtils.invokeMethod(telephonyManager, "getSubscriberId", new Object[]{slot});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return h;
    }

    @Override
    public String getSubscriberId3(int slot, Context context) {
        // Any Throwable from the reflective getSubscriberId call is printed and gives null.
        Object phoneService = getPhoneService(slot);
        String subscriberId = null;
        try {
            subscriberId = (String) ReflectionUtils.invokeMethod(phoneService, "getSubscriberId", new Object[]{slot});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return subscriberId;
    }

    private com.android.internal.telephony.msim.ITelephonyMSim getMsimTelephony() {
        // The result is copied from the field only after the lookup succeeds. A throwing lookup
        // therefore returns null and leaves the field null, so the next call tries the binder
        // again.
        com.android.internal.telephony.msim.ITelephonyMSim iTelephonyMSim = null;
        try {
            if(msimTelephony == null) {
            msimTelephony = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(
                    ServiceManagerProxy.getServiceBinder("phone_msim"));
            }
            iTelephonyMSim = msimTelephony;
        } catch (final Throwable e) {
            Object[] details = {tag, "getITelephonyMSim path=", TelephonyUtils.getMsimInterfaceDescriptor(), e};
            e.printStackTrace();
        }
        return iTelephonyMSim;
    }

    @Override
    protected Object getPhoneService(int slot) {
        // One manager from getDefault serves every slot, and the slot argument is not used. A
        // failed lookup is printed and leaves the field null, so the next call retries it.
        try {
            if(msimTelephonyManager == null) {
                msimTelephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager",
                        "getDefault", (Object[]) null, (Class[]) null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return msimTelephonyManager;
    }

    @Override
    public String getSimOperator(int slot) {
        // Asks the multi-SIM manager for the slot's operator. On any Exception it falls back to
        // the superclass getSimOperator for the same slot.
        Object phoneService = getPhoneService(slot);
        String simOperator = null;
        try {
            simOperator = (String) ReflectionUtils.invokeMethod(phoneService, "getSimOperator", new Object[]{slot});
        } catch(Exception e) {
            simOperator = super.getSimOperator(slot);
        }
        return simOperator;
    }

    @Override
    protected Object getSmsService(int slot) {
        // Fetched once and then reused for every slot. A failure is printed and the field stays
        // null until a later call succeeds.
        try {
            if (msimSmsManager == null) {
                msimSmsManager = ReflectionUtils.invokeStaticWithTypes(
                        "android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class[]) null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return msimSmsManager;
    }

    @Override
    protected void initConfig() {
        // Unlike the sibling helpers, every value here is zero-based, so slot 1 is "1" for
        // messages, MMS and calls alike.
        callLogExtraField = "subscription";
        msgExtraField = "sub_id";
        mmsExtraField = "sub_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        callNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 = "1";

        String extraField = "sub_id";
        // The call-log field stays "subscription" when hasColumn returns 0. Any other result
        // switches it to "sub_id", and the message and MMS fields are unaffected.
        if(CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, "subscription") == 0) {
            return;
        }

        callLogExtraField = extraField;
    }

    @Override
    public boolean isSlotEnabled(int slot) {
        try {
            // Compares the reflected getSimState result for the slot with SIM_STATE_READY. A
            // failed call or a null or non-Integer result is printed and gives false.
            Object simState = ReflectionUtils.invokeMethod(getPhoneService(slot), "getSimState", new Object[]{slot});
            return ((Integer)simState).intValue() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int sendMultipartText(int slot, String address, String smsc,
                                 ArrayList list_data, ArrayList sentPIs,
                                 ArrayList deliveryPIs) {

        try {
            final Class<?> managerClazz = Class.forName("android.telephony.SmsManager");
            // Picks the slot's manager through SmsManager.getDefault(int).
            final Method mMethod = managerClazz.getMethod("getDefault", Integer.TYPE);
            // getDefault is static, so it is invoked with a null receiver and the slot as its int
            // argument.
            Object manager = mMethod.invoke(null, slot);
            // The five parameter types must match the declared signature exactly for getMethod to
            // find it: destination, service centre, message parts, sent intents and delivery
            // intents, with the lists typed as ArrayList.
            Class[] paramTypes = new Class[5];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            paramTypes[2] = ArrayList.class;
            paramTypes[3] = ArrayList.class;
            paramTypes[4] = ArrayList.class;
            Method sendMethod = managerClazz.getMethod("sendMultipartTextMessage", paramTypes);
            Object[] args = new Object[5];
            args[0] = address;
            args[1] = smsc;
            args[2] = list_data;
            args[3] = sentPIs;
            args[4] = deliveryPIs;
            sendMethod.invoke(manager, args);
        } catch(Exception ex) {
            ex.printStackTrace();
            reportSendFailure(sentPIs);
        }
        // Always returns 0; a failure is printed and reported through the sent intents.
        return 0;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public int getSimSlot(SmsMessage sms) {
        return 0;
    }

    @Override
    public String getExtraKey() {
        return null;
    }

    @Override
    public int mapSlot(Context context, int slotInDb) {
        // Stored slot 0 becomes 1 and stored slot 1 becomes 2. Any other value, such as 2, is left
        // as it is.
        switch (slotInDb) {
            case 0:
                slotInDb = 1;
                break;
            case 1:
                slotInDb = 2;
                break;
            default:
        }

        return slotInDb;
    }
}
