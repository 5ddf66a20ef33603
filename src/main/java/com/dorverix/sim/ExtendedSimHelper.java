/*
 * Answers dual SIM queries by sending slot 0 through the default telephony paths in TelephonyUtils
 * and slot 1 through reflective calls on the platform TelephonyManager, or through a second SMS
 * binder. getAvailableSimPosList and isSlotEnabled both build on getSubscriberId3, so a slot
 * counts as present when it yields a non-null subscriber ID. Reflection and service-lookup
 * failures are printed and come back as null rather than being thrown. initConfig fills the
 * inherited field names and network values that tell stored messages and calls apart by slot.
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

/**
 * Dual SIM support through the extended telephony interface of the second slot.
 */
public final class ExtendedSimHelper extends AbstractDualSim {
    private final String smsReceivedAction;

    /**
     * Probes slots 0 and 1 through getSubscriberId3 with the shared application context and adds
     * each slot whose ID is non-null. A result of [0] means only the first slot reported a
     * subscriber.
     */
    @Override
    public ArrayList getAvailableSimPosList() {
        ArrayList arrayList = new ArrayList();
        for(int i = 0; i < 2; i++) {
            String subscriberId = getSubscriberId3(i, TelephonyUtils.appContext);
            if(subscriberId != null) {
                arrayList.add(i);
            }
        }
        return arrayList;
    }

    @Override
    public String getSubscriberId3(int simSlotPos, Context context) {
        // Slot -1 is handled like slot 0 and returns the default subscriber ID. Any slot other
        // than -1, 0 or 1 returns null without touching the TelephonyManager.
        if(simSlotPos == -1 || simSlotPos == 0) {
            return TelephonyUtils.getSubscriberId2();
        } else if(simSlotPos != 1) {
            return null;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = null;
        try {
            // Slot 1 is addressed as 2 on getSubscriberId(int). A failure returns null.
            subscriberId = (String) ReflectionUtils.invokeMethodWithTypes(tm, "getSubscriberId", new Class[]{Integer.TYPE},
                    new Object[]{2});

            return subscriberId;
        } catch (Exception e) {
            e.printStackTrace();
            return subscriberId;
        }
    }

    public ExtendedSimHelper() {
        super();
        smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED2";
    }

    @Override
    public Object getTelephonyObject(int slot) {
        return getTelephonyExtendForSlot(slot);
    }

    /**
     * Slot 0 returns the default ITelephony from TelephonyUtils, and slot 1 returns the result of
     * a reflective getITelephonyExtend call. Every other slot, and a failed reflective call,
     * returns null.
     */
    private static com.android.internal.telephony.ITelephony getTelephonyExtendForSlot(int slot) {
        com.android.internal.telephony.ITelephony telephonyExtend = null;
        if(slot == 0) {
            telephonyExtend = TelephonyUtils.getITelephony();
        } else if (slot == 1){
            Context context = TelephonyUtils.appContext;
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // The parameter type here is the boxed Integer class, while getSubscriberId3 looks
                // up its method with the primitive int type.
                telephonyExtend = (com.android.internal.telephony.ITelephony) ReflectionUtils.invokeMethodWithTypes
                                                                        (tm, "getITelephonyExtend",
                                                                                new Class<?>[]{Integer.class},
                                                                                new Object[]{2});

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return telephonyExtend;
    }

    @Override
    public Object getSmsService(int slot) {
        return getSmsInterfaceForSlot(slot);
    }

    private static com.android.internal.telephony.ISms getSmsInterfaceForSlot(int slot) {
        // Only slot 0 maps to "isms". Slot 1 and any other value, including -1, map to "isms2",
        // and any Throwable from the lookup leaves the result null.
        String serviceName = slot == 0 ? "isms": "isms2";
        com.android.internal.telephony.ISms sms_service = null;
        try {
            sms_service = com.android.internal.telephony.ISms.Stub
                    .asInterface(ServiceManagerProxy.getServiceBinder(serviceName));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sms_service;
    }

    /**
     * Messages and MMS share the "mode" field and calls use "mode_id". Both kinds of record use
     * the one-based values "1" and "2" for the two slots, and the MMS network values are not set
     * here.
     */
    @Override
    public void initConfig() {
        msgExtraField = "mode";
        mmsExtraField = msgExtraField;
        callLogExtraField = "mode_id";
        callNetwork1 = "1";
        callNetwork2 = "2";
        msgNetwork1 = "1";
        msgNetwork2 = "2";
    }

    @Override
    public int getSimSlot(SmsMessage sms) {
        return 0;
    }

    @Override
    public boolean isSlotEnabled(int slot) {
        Context applicationCtx = TelephonyUtils.appContext;
        boolean simIsReady = false;
        // Slot 0 counts as enabled only when the default SIM state is READY. Other slots count as
        // enabled when getSubscriberId3 returns non-null, so slot -1 falls back to the default
        // subscriber ID and any slot above 1 is never enabled.
        if(slot == 0) {
            TelephonyManager telephonyManager = (TelephonyManager) applicationCtx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            simIsReady = TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState();
        } else {
            String subsId = getSubscriberId3(slot, applicationCtx);
            simIsReady = subsId != null;
        }
        return simIsReady;
    }

    @Override
    public int sendMultipartText(int slot, String address, String smsc,
                                 ArrayList list_data, ArrayList sentPIs,
                                 ArrayList deliveryPIs) {

        return 0;
    }

    @Override
    public String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public String getExtraKey() {
        return null;
    }

    /**
     * Stored slot 0 becomes 1 and stored slot 1 becomes 2. Any other value, such as 2 or -1, is
     * returned unchanged.
     */
    @Override
    public int mapSlot(Context context, int slotInDb) {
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
