/*
 * Answers dual SIM queries through MSimTelephonyManager and MSimSmsManager, which are obtained by
 * reflecting their static getDefault methods, and through the ITelephonyMSim interface from the
 * "phone_msim" binder. The three objects are cached lazily in fields and shared by both slots; the
 * slot number travels as an argument on each reflective call. detect accepts the device only when
 * the superclass accepts it and getSubscriberId can be found on the manager. Calls are keyed by a
 * "mode_id" field with one-based values, while messages and MMS use "sub_id" with zero-based
 * values.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class MSimModeIdHelper extends AbstractDualSim {
    private Object msimSmsManager = null;
    private Object msimTelephonyManager = null;
    private com.android.internal.telephony.msim.ITelephonyMSim msimTelephony = null;

    @Override
    protected Object getTelephonyObject(int slot) {
        return getMsimTelephony();
    }

    @Override
    public SimManager detect(Context context, boolean requiresSlot) {
        // A null superclass result ends detection at once. Otherwise slot 0 is probed for
        // getSubscriberId, and only a NoSuchMethodException rejects the device; every other
        // Throwable is swallowed and the superclass result is kept.
        SimManager h = super.detect(context, requiresSlot);
        if(h == null) {
            return null;
        }
        int slot = 0;
        Object telephonyManager = getPhoneService(slot);
        try {
            ReflectionUtils.invokeMethod(telephonyManager, "getSubscriberId", new Object[]{slot});
        } catch (NoSuchMethodException e) {
            return null;
        } catch(Throwable e) {
        }
        return h;
    }

    @Override
    public String getSubscriberId3(int slot, Context context) {
        // Any Throwable during the reflective lookup or call results in null.
        Object phoneService = getPhoneService(slot);
        String subscriberId = null;
        try {
            subscriberId = (String) ReflectionUtils.invokeMethod(phoneService, "getSubscriberId", new Object[]{slot});
        } catch (Throwable e) {
        }
        return subscriberId;
    }

    private com.android.internal.telephony.msim.ITelephonyMSim getMsimTelephony() {
        // Cached after the first successful binder lookup. A throwing lookup keeps the field null,
        // so the lookup is repeated on the next call.
        if(msimTelephony == null) {
            try {
                msimTelephony = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(
                        ServiceManagerProxy.getServiceBinder("phone_msim"));
            } catch (final Throwable e) {
                Object[] details = {tag, "getITelephonyMSim path=", TelephonyUtils.getMsimInterfaceDescriptor(), e};
            }
        }
        return msimTelephony;
    }

    @Override
    protected Object getPhoneService(int slot) {
        // Every slot shares the single getDefault manager, and the slot is not used here. A failed
        // reflective call leaves the field null so that the next call retries.
        if(msimTelephonyManager == null) {
            try {
                msimTelephonyManager = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager",
                        "getDefault", (Object[]) null, (Class[]) null);
            } catch (Throwable e) {
            }
        }
        return msimTelephonyManager;
    }

    @Override
    protected Object getSmsService(int slot) {
        if (msimSmsManager == null) {
            try {
                msimSmsManager = ReflectionUtils.invokeStaticWithTypes(
                        "android.telephony.MSimSmsManager", "getDefault", (Object[]) null, (Class[]) null);
            } catch (Throwable e) {
            }
        }
        return msimSmsManager;
    }

    @Override
    protected void initConfig() {
        // Calls use "mode_id" with "1" and "2", while messages and MMS use "sub_id" with "0" and
        // "1".
        callLogExtraField = "mode_id";
        msgExtraField = "sub_id";
        mmsExtraField = "sub_id";
        callNetwork1 = "1";
        callNetwork2 = "2";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
    }

    @Override
    public boolean isSlotEnabled(int slot) {
        try {
            // Compares the reflected getSimState result against SIM_STATE_READY. A failure, a null
            // result or a result that is not an Integer is caught and reported as false.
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
        return -1;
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
        // Stored 0 maps to 1 and stored 1 maps to 2. Any other stored value, such as 5, is
        // returned as it is.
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
