/*
 * Gives dual-SIM access through an extended telephony manager and an extended SMS manager whose
 * calls take the slot index as an argument, all reached by reflection. The no-argument constructor
 * registers an observer whose change callback reruns refreshSimIds and applyDeviceQuirks, the same
 * two steps that end initConfig, so the per-SIM record values follow SIM changes. The byte
 * constructor instead resolves the SMS methods into static fields shared by every instance; if
 * those were never set, sendMultipartText throws internally and ends on its fallback path. Several
 * lookups fall back to the factory's fallback detector and then to the base class.
 */
package com.dorverix.sim;

import android.content.Context;
import android.database.ContentObserver;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class MtkSimDetector extends AbstractDualSim {

    /**
     * Cached result of TelephonyManagerEx.getDefault, filled by getPhoneService; the same object
     * serves every slot.
     */
    private Object telephonyManager = null;
    private boolean mtkInitAttempted;
    /**
     * True only when the SMS class, getDefault and the six-argument send method all resolved in
     * the byte constructor.
     */
    private boolean multipartEnabled;
    /**
     * Separate cache, filled only on getSimOperator's second attempt.
     */
    private Object telephonyManagerEx;
    /**
     * The static handles are shared across instances; each byte-constructor call overwrites them.
     */
    private static Class smsManagerClass;
    private static Method getDefaultMethod;
    private static Method sendMultipartMethod;
    private static Class[] multipartParamTypes;
    private static Method encodingSendMethod;
    private static Class[] encodingParamTypes;
    private ContentObserver simChangeObserver = null;

    /**
     * A failed registration is swallowed, and the instance then works without change updates.
     */
    public MtkSimDetector() {
        try {
            simChangeObserver = new MtkSimChangeObserver(this, null);
            TelephonyUtils.registerSimObserver(simChangeObserver);
        } catch (Throwable t) {
        }
    }

    /**
     * The byte value is ignored; it only selects this overload.
     */
    public MtkSimDetector(byte dummy) {
        mtkInitAttempted = true;
        try {
            smsManagerClass = Class.forName("com.mediatek.telephony.SmsManagerEx");
            getDefaultMethod = smsManagerClass.getMethod("getDefault");
            multipartParamTypes = new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Integer.TYPE};
            sendMultipartMethod = smsManagerClass.getMethod("sendMultipartTextMessage", multipartParamTypes);
            multipartEnabled = true;
        } catch (Exception e) {
            multipartEnabled = false;
        }
        try {
            // This lookup runs even if the first block failed. If the class never loaded, the call
            // throws and encodingSendMethod keeps its previous value.
            encodingParamTypes = new Class[]{String.class, String.class, ArrayList.class, Integer.TYPE, ArrayList.class, ArrayList.class, Integer.TYPE};
            encodingSendMethod = smsManagerClass.getMethod("sendMultipartTextMessageWithEncodingType", encodingParamTypes);
        } catch (Exception e) {
        }
    }

    /**
     * The tries run in order: getDefault, then getDefault again with access checks off, then the
     * encoding variant, then the fallback detector. The method returns 0 on every path; with no
     * fallback detector, the sent intents report the failure.
     */
    @Override
    public final int sendMultipartText(int slot, String dest, String text,
                                ArrayList dataParts, ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            Object smsManagerInstance = getDefaultMethod.invoke(null);
            // Retry with access checks disabled if getDefault returned nothing
            if (smsManagerInstance == null) {
                getDefaultMethod.setAccessible(true);
                smsManagerInstance = getDefaultMethod.invoke(null);
            }
            // The slot travels as the trailing int argument, boxed for the reflective call.
            sendMultipartMethod.invoke(smsManagerInstance, dest, text, dataParts, sentIntents, deliveryIntents, slot);
            return 0;
        } catch (Exception e) {
            // Try encoding fallback
            try {
                // This second try calls getDefault again without the access-check retry.
                Object smsManagerInstance2 = getDefaultMethod.invoke(null);
                int defaultEncoding = SmsMessage.ENCODING_UNKNOWN; // default encoding type
                encodingSendMethod.invoke(smsManagerInstance2, dest, text, dataParts, defaultEncoding,
                        sentIntents, deliveryIntents, slot);
            } catch (Exception e2) {
                SimManager fallback = SimDetectorFactory.getFallbackDetector();
                if (fallback != null) {
                    fallback.sendMultipartText(slot, dest, text, dataParts, sentIntents, deliveryIntents);
                } else {
                    reportSendFailure(sentIntents);
                }
            }
            return 0;
        }
    }

    /**
     * The slot argument has no effect: the extended manager is the same object for every slot, and
     * any Throwable yields null.
     */
    private Object getTelephonyEx(int slot) {
        Object telephonyEx = null;
        try {
            telephonyEx = ReflectionUtils.invokeNoArgMethod(getPhoneService(0), "getITelephonyEx");
        } catch (Throwable t) {
        }
        return telephonyEx;
    }

    private String getSimIccId(int slot) {
        String iccidString = null;
        try {
            // The slot is passed both to pick the manager and as the call's argument; a failure
            // gives null.
            iccidString = (String) ReflectionUtils.invokeMethod(getPhoneService(slot), "getSimSerialNumber", new Object[]{Integer.valueOf(slot)});
        } catch (Throwable t) {
        }
        return iccidString;
    }

    /**
     * Maps the card's serial number to a slot index. With no serial or a negative match it uses
     * the default SIM slot, and the result can still be negative.
     */
    private int getSimId(int slot) {
        int simId = -1;
        String simIccId = getSimIccId(slot);
        if (simIccId != null) {
            simId = TelephonyUtils.getSlotIndexByIccId(simIccId);
        }
        if (simId < 0) {
            simId = TelephonyUtils.getDefaultSimSlot();
        }
        return simId;
    }

    /**
     * Negative ids fall back to "0" and "1". Example: ids -1 and 3 give "0" for the first SIM and
     * "3" for the second, and messages, MMS and calls all get the same value.
     */
    final void refreshSimIds() {
        int simId0 = getSimId(0);
        String idStr0 = simId0 < 0 ? "0" : String.valueOf(simId0);
        msgNetwork1 = idStr0;
        mmsNetwork1 = idStr0;
        callNetwork1 = idStr0;
        int simId1 = getSimId(1);
        String idStr1 = simId1 < 0 ? "1" : String.valueOf(simId1);
        msgNetwork2 = idStr1;
        mmsNetwork2 = idStr1;
        callNetwork2 = idStr1;
    }

    /**
     * Runs after refreshSimIds and overrides its values for matching devices. The checks are
     * independent, so a later match overwrites an earlier one, and a missing model or manufacturer
     * skips all of them.
     */
    final void applyDeviceQuirks() {
        String model = TelephonyUtils.getModel();
        String manufacturer = TelephonyUtils.getManufacturer();
        if (model == null || manufacturer == null) {
            return;
        }
        String lowerModel = model.toLowerCase();
        String lowerMfg = manufacturer.toLowerCase();
        if (lowerMfg.indexOf("huawei") >= 0) {
            // The call-log field switches only when hasColumn returns 0 for "subscription".
            int subscriptionCol = CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, "subscription");
            if (subscriptionCol == 0) {
                callLogExtraField = "subscription";
                callNetwork1 = "0";
                callNetwork2 = "1";
            }
            // This model forces "0" and "1" on all three kinds of record, replacing the refreshed
            // ids.
            if (lowerModel.indexOf("g750-t01") >= 0) {
                msgNetwork1 = "0";
                mmsNetwork1 = "0";
                callNetwork1 = "0";
                msgNetwork2 = "1";
                mmsNetwork2 = "1";
                callNetwork2 = "1";
            }
        }
        // On a match, call records use "subtype" and messages and MMS use "sub_id", with "0" and
        // "1" for the two SIMs.
        if (lowerMfg.indexOf("hisense") >= 0 && CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, "subtype") == 0) {
            callLogExtraField = "subtype";
            mmsExtraField = "sub_id";
            msgExtraField = "sub_id";
            msgNetwork1 = "0";
            mmsNetwork1 = "0";
            callNetwork1 = "0";
            msgNetwork2 = "1";
            mmsNetwork2 = "1";
            callNetwork2 = "1";
        }
        // Only the message and MMS values change here; call values keep what earlier steps set.
        if (lowerMfg.indexOf("lenovo") >= 0 && lowerModel.indexOf("a360") >= 0) {
            msgNetwork1 = "7";
            mmsNetwork1 = "7";
            msgNetwork2 = "8";
            mmsNetwork2 = "8";
        }
        if (lowerMfg.indexOf("coolpad") >= 0 && lowerModel.indexOf("8297") >= 0) {
            callNetwork1 = "0";
            callNetwork2 = "1";
        }
    }

    @Override
    public final SimManager detect(Context context, boolean writeLog) {
        SimManager result = this;
        TelephonyUtils.isKitKatOrLater();
        if (getPhoneService(0) == null || getTelephonyEx(0) == null
                || !checkSmsLog(context, writeLog) || !checkCallLog(context, writeLog)) {
            Object[] logArgs = {tag, "detect result", null, "phone", getTelephonyObject(0), "isms", getSmsManagerForSlot(0), getSmsManagerForSlot(1)};
            result = null;
        }
        return result;
    }

    @Override
    public final String getSubscriberId3(int slot, Context ctx) {
        Object phone = getPhoneService(slot);
        String subId = null;
        try {
            subId = (String) ReflectionUtils.invokeMethod(phone, "getSubscriberId", new Object[]{Integer.valueOf(slot)});
        } catch (Throwable t) {
        }
        return subId;
    }

    @Override
    protected final Object getTelephonyObject(int slot) {
        Object phone = null;
        try {
            Class<?> smClass = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = smClass.getMethod("getService", String.class);
            Object binder = getServiceMethod.invoke(null, "phone");
            phone = com.android.internal.telephony.ITelephony.Stub.asInterface((IBinder) binder);
            if (phone == null) {
                phone = ReflectionUtils.invokeNoArgMethod(getPhoneService(slot), "getITelephony");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    @Override
    protected final Object getPhoneService(int slot) {
        try {
            if (telephonyManager == null) {
                telephonyManager = ReflectionUtils.invokeStaticWithTypes("com.mediatek.telephony.TelephonyManagerEx", "getDefault", (Object[]) null, (Class[]) null);
            }
        } catch (Throwable t) {
        }
        return telephonyManager;
    }

    @Override
    public final String getSimOperator(int slot) {
        Object phone = getPhoneService(slot);
        String operator = null;
        try {
            operator = (String) ReflectionUtils.invokeMethod(phone, "getSimOperator", new Object[]{Integer.valueOf(slot)});
        } catch (Exception e) {
            try {
                if (telephonyManagerEx == null) {
                    try {
                        Class exClass = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
                        Method getDefaultMethod = exClass.getMethod("getDefault");
                        telephonyManagerEx = getDefaultMethod.invoke(null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                Class exClass = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
                Method getOperatorMethod = exClass.getMethod("getNetworkOperator", Integer.TYPE);
                operator = (String) getOperatorMethod.invoke(telephonyManagerEx, slot);
            } catch (Exception e2) {
                if (TextUtils.isEmpty(operator)) {
                    SimManager fallback = SimDetectorFactory.getFallbackDetector();
                    if (fallback != null) {
                        operator = fallback.getSimOperator(slot);
                        if (!TextUtils.isEmpty(operator)) {
                            return operator;
                        }
                    }
                }
                operator = super.getSimOperator(slot);
            }
        }
        return operator;
    }

    @Override
    public final Object getSmsService(int slot) {
        return getSmsManagerForSlot(slot);
    }

    private static com.android.internal.telephony.ISms getSmsManagerForSlot(int slot) {
        // Slot 1 and above read "isms2", while 0 and negative slots read "isms".
        String serviceName = slot > 0 ? "isms2" : "isms";
        com.android.internal.telephony.ISms result = null;
        try {
            result = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder(serviceName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected final void initConfig() {
        callLogExtraField = "simid";
        mmsExtraField = "sim_id";
        msgExtraField = "sim_id";
        refreshSimIds();
        applyDeviceQuirks();
    }

    @Override
    public final boolean isSlotEnabled(int slot) {
        boolean ready = false;
        try {
            // A null result fails the unboxing with an exception and so also reaches the fallback.
            int state = ((Integer) ReflectionUtils.invokeMethod(getPhoneService(slot), "getSimState", new Object[]{Integer.valueOf(slot)})).intValue();
            // The fallback is asked only when the call throws, and without a fallback the result
            // is false.
            ready = state == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            SimManager fallback = SimDetectorFactory.getFallbackDetector();
            if (fallback != null) {
                ready = fallback.isSlotEnabled(slot);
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
        return 0;
    }

    @Override
    public final int mapSlot(Context ctx, int slot) {
        if (slot == 0) {
            slot = 1;
        } else if (slot == 1) {
            slot = 2;
        }
        return slot;
    }

    /**
     * Can be true only on instances built with the byte constructor whose lookups all succeeded.
     */
    public final boolean isMultipartEnabled() {
        return multipartEnabled;
    }
}
