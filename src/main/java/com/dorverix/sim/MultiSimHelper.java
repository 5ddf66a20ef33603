/*
 * Answers dual SIM queries through per-slot MultiSimTelephonyManager instances fetched by
 * reflection, plus ITelephony and ISms binders chosen by slot. The constructor inspects the two
 * managers once to decide how subscriber IDs are read. When the managers are missing or are the
 * same object, getSubscriberIdDs is called with the slot; otherwise each slot's own manager is
 * asked for its plain getSubscriberId. initConfig keys calls by "sim_id" and probes the SMS
 * provider to choose the message and MMS field. Outgoing multipart SMS go through
 * SmsManager.getSmsManagerForSubscriber.
 */
package com.dorverix.sim;

import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.log.LogFile;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Dual SIM support through MultiSimTelephonyManager.
 */
public final class MultiSimHelper extends AbstractDualSim {
    private boolean useSubscriberDs = false;
    private boolean hasSimIds = false;
    private TelephonyManager[] telephonyManagers = null;

    @Override
    protected Object getTelephonyObject(int slot) {
        // Slot 1 is bound to the "phone2" service. Every other slot, including -1, gets "phone".
        if(slot == 1)
            return com.android.internal.telephony.ITelephony.Stub.asInterface(
                    ServiceManagerProxy.getServiceBinder("phone2"));
        return com.android.internal.telephony.ITelephony.Stub.asInterface(
                ServiceManagerProxy.getServiceBinder("phone"));
    }

    @Override
    protected Object getPhoneService(int slot) {
        return getMultiSimManager(slot);
    }

    @Override
    protected Object getSmsService(int slot) {
        return getSmsInterface(slot);
    }

    public MultiSimHelper() {
        // Each getMultiSimManager call reads the same cached array, so the comparison checks
        // whether both slots received one shared instance. A missing manager or a shared instance
        // makes useSubscriberDs true.
        if(getMultiSimManager(0) == null
                || getMultiSimManager(1) == null
                || (getMultiSimManager(0) == getMultiSimManager(1))) {
            useSubscriberDs = true;
        }
        // hasSimIds is true only when both the SIM1 and SIM2 constants can be read from
        // PhoneConstants$SimId.
        if(getSimIdEnum(0) == null || getSimIdEnum(1) == null) {
            hasSimIds = false;
        } else {
            hasSimIds = true;
        }
    }

    private Enum getSimIdEnum(int slot) {
        try {
            // Any slot above 0 reads SIM2, while slot 0 or a negative slot reads SIM1. On any
            // failure it calls LogFile.release and returns null.
            return slot > 0
                    ? (Enum) ReflectionUtils
                    .getStaticFieldValue("com.android.internal.telephony.PhoneConstants$SimId", "SIM2")
                    : (Enum) ReflectionUtils
                    .getStaticFieldValue("com.android.internal.telephony.PhoneConstants$SimId", "SIM1");
        } catch (Exception e) {
            e.getMessage();
            LogFile.release();
        }

        return null;
    }

    @Override
    public String getSubscriberId3(int slot, Context context) {
        TelephonyManager tm;
        try {
            tm = getMultiSimManager(slot);
            // When useSubscriberDs is set, getSubscriberIdDs is called with the slot, and an
            // Exception there yields null. Otherwise the slot's own manager answers through its
            // plain getSubscriberId.
            if(useSubscriberDs) {
                return (String) ReflectionUtils.invokeMethod(tm, "getSubscriberIdDs",  new Object[]{slot});
            }
        } catch (Exception e) {
            e.getMessage();
            LogFile.release();
            return null;
        }
        String subs = tm.getSubscriberId();
        return subs;
    }

    private TelephonyManager getMultiSimManager(int slot) {
        // The array is created before either getDefault call. If a call throws, the array stays in
        // place with a null entry and is not filled again later.
        if(telephonyManagers == null) {
            try {
                telephonyManagers = new TelephonyManager[2];
                telephonyManagers[0] = (TelephonyManager) ReflectionUtils.invokeStatic(
                        "android.telephony.MultiSimTelephonyManager", "getDefault",  new Object[]{0});
                telephonyManagers[1] = (TelephonyManager) ReflectionUtils.invokeStatic(
                        "android.telephony.MultiSimTelephonyManager", "getDefault",  new Object[]{1});
            } catch (Exception e) {
            }
        }

        // A slot of 2 or more returns null because it falls past the two-element array.
        return telephonyManagers != null && telephonyManagers.length > slot ? telephonyManagers[slot] : null;
    }

    private static com.android.internal.telephony.ISms getSmsInterface(int slot) {
        com.android.internal.telephony.ISms iSms = null;
        try {
            // Slot 0 uses "isms" and every other slot uses the second service name. Any Exception
            // leaves the result null.
            if(slot == 0) {
                iSms = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
            } else {
                iSms = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("ism2"));
            }
        } catch (Exception e) {
        }
        return iSms;
    }

    @Override
    protected void initConfig() {
        msgExtraField = "sim_id";
        mmsExtraField = "sim_id";
        callLogExtraField = "sim_id";
        msgNetwork1 = "0";
        mmsNetwork1 = "0";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork1 = "0";
        callNetwork2 = "1";

        String provider = "content://sms";
        String extraField = "sim_slot";
        // A result of 0 from hasColumn keeps "sim_id" for messages and MMS. Any other result
        // switches both to "sim_slot", while the call-log field stays "sim_id".
        if(CursorQueries.hasColumn(TelephonyUtils.appContext, Uri.parse(provider), "sim_id") == 0) {
            return;
        }

        msgExtraField = extraField;
        mmsExtraField = extraField;
    }

    @Override
    public int getSimSlot(SmsMessage sms) {
        return 0;
    }

    @Override
    public boolean isSlotEnabled(int slot) {
        // Reports every slot as enabled without consulting any manager.
        return true;
    }

    @Override
    public int sendMultipartText(int slot, String address, String smsc,
                                 ArrayList list_data, ArrayList sentPIs,
                                 ArrayList deliveryPIs) {

        try {
            final Class<?> managerClazz = Class.forName("android.telephony.SmsManager");
            // The slot is widened to long and used as the subscriber argument, so slot 1 is passed
            // as 1L.
            final Method mMethod = managerClazz.getMethod("getSmsManagerForSubscriber", long.class);
            Object manager = mMethod.invoke(null, (long) slot);
            managerClazz.getMethod("sendMultipartTextMessage",
                        String.class,
                        String.class,
                        ArrayList.class,
                        ArrayList.class,
                        ArrayList.class)
                .invoke(manager,
                        address,
                        smsc,
                        list_data,
                        sentPIs,
                        deliveryPIs);
        } catch(Exception ex) {
            // Any reflective failure, whether a missing class or method or a throwing send, is not
            // printed. It goes only to reportSendFailure with the sent intents.
            reportSendFailure(sentPIs);
        }
        // Returns 0 whether or not the send went through; a failure is reported through the sent intents.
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

    @Override
    public int mapSlot(Context context, int slotInDb) {
        // Stored slots 0 and 1 map to 1 and 2. Any other value, for example 7, is returned
        // unchanged.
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
