/*
 * Base for dual-SIM handlers. It probes the telephony and SMS services and exposes per-slot SIM
 * data through SimDetector and SimManager. The constructor sets every setting to a default, then
 * calls initConfig so the concrete class can fill in its call-log, SMS and MMS column settings.
 * detect first requires a telephony object, a phone service and an SMS service for both slot 0 and
 * slot 1, then runs the SMS-log and call-log checks through CursorQueries. The base per-slot
 * getters ignore the slot index and return the same default objects for every slot.
 */
package com.dorverix.dualsim;

import android.annotation.TargetApi;
import android.content.Context;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.dorverix.sim.SimDetector;
import com.dorverix.sim.SimManager;
import com.dorverix.dualsim.log.LogFile;
import com.dorverix.sim.util.CursorQueries;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDualSim implements SimDetector, SimManager {
    /**
     * Simple name of the concrete runtime class, fixed once in the constructor.
     */
    protected final String tag;
    /**
     * Call-log column that checkCallLog queries; unless it, callNetwork1 and callNetwork2 are all
     * non-null, checkCallLog returns false.
     */
    protected String callLogExtraField;
    protected Map simIdToSlot;
    protected String callNetwork1;
    protected String callNetwork2;
    /**
     * Read only through isCallLogRevertEnabled in this class.
     */
    protected boolean enableCallLogRevert;
    protected boolean enableSmsLogRevert;
    protected String msgNetwork1;
    protected String mmsNetwork2;
    protected String mmsNetwork1;
    protected String mmsExtraField;
    protected String msgExtraField;
    protected String msgNetwork2;
    private HashMap cache;
    private Object lock;

    public AbstractDualSim() {
        this.tag = this.getClass().getSimpleName();
        this.cache = new HashMap();
        this.lock = new Object();
        this.callNetwork2 = null;
        this.callNetwork1 = null;
        this.callLogExtraField = null;
        this.simIdToSlot = null;
        this.enableSmsLogRevert = false;
        this.enableCallLogRevert = false;
        this.mmsNetwork2 = null;
        this.mmsNetwork1 = null;
        // Unlike the other settings, the MMS column defaults to an empty string rather than null.
        this.mmsExtraField = "";
        this.msgExtraField = null;
        this.msgNetwork2 = null;
        this.msgNetwork1 = null;
        // Runs after every default is assigned, so values set in initConfig win. Because it runs
        // inside the super constructor, it executes before the subclass's own field initializers
        // and constructor body.
        this.initConfig();
    }

    /**
     * Sets the column and value fields that checkCallLog and checkSmsLog read. Called exactly
     * once, from the constructor.
     */
    protected abstract void initConfig();

    /**
     * Starts false. It becomes true only when all three call-log settings are present,
     * matchColumnValue does not return -1, and hasColumn returns neither -1 nor 1.
     */
    protected final boolean checkCallLog(final Context context, final boolean checkLogs) {
        boolean result = false;
        if (this.callLogExtraField != null && this.callNetwork1 != null && this.callNetwork2 != null && CursorQueries.matchColumnValue(context, CallLog.Calls.CONTENT_URI, this.callLogExtraField, this.callNetwork1, this.callNetwork2) != -1) {
            final int hasColumn = CursorQueries.hasColumn(context, CallLog.Calls.CONTENT_URI, this.callLogExtraField);
            if (hasColumn != -1) {
                if (hasColumn != 1) {
                    result = true;
                }
            }
        }
        return result;
    }

    @TargetApi(19)
    protected final boolean checkSmsLog(final Context context, final boolean checkLogs) {
        boolean result = true;
        if (this.msgExtraField != null && this.msgNetwork2 != null && this.msgNetwork1 != null && checkLogs) {
            final int matchColumnValue = CursorQueries.matchColumnValue(context, Telephony.Sms.CONTENT_URI, this.msgExtraField, this.msgNetwork2, this.msgNetwork1);
            if (-1 != matchColumnValue) {
                if (1 == matchColumnValue) {
                    result = false;
                } else {
                    CursorQueries.hasColumn(context, Telephony.Sms.CONTENT_URI, this.msgExtraField);
                }
            }
        }
        return result;
    }

    @Override
    public SimManager detect(final Context context, final boolean checkLogs) {
        AbstractDualSim candidate;
        try {
            if (this.getTelephonyObject(0) != null) {
                candidate = this;
            } else {
                candidate = null;
            }
            if (candidate != null && this.getTelephonyObject(1) == null) {
                candidate = null;
            }
            if (candidate != null && (this.getTelephonyObject(1) == null || this.getPhoneService(0) == null || this.getPhoneService(1) == null || this.getSmsService(0) == null || this.getSmsService(1) == null)) {
                candidate = null;
            }
            // Only a false SMS-log result enters this branch, and then the call log decides. For
            // example, with checkLogs false, checkSmsLog returns true, so detect returns this
            // without consulting the call log.
            if (candidate != null && !this.checkSmsLog(context, checkLogs)) {
                // builds the signature of every method of the phone service for logging
                for (final Method method : candidate.getPhoneService(0).getClass().getMethods()) {
                    final int modifiers = method.getModifiers();
                    final String signature = Modifier.toString(modifiers) + " " + method.getReturnType() + " " + method.getName() + CursorQueries.describeParamTypes(method.getParameterTypes());
                    LogFile.release();
                }
                return this.checkCallLog(context, checkLogs) ? candidate : null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return candidate;
    }

    /**
     * At most slot 0 is ever added: when it reports ready or its subscriber id passes the IMSI
     * check. Probe failures are swallowed, so the list may be empty. The base isSlotEnabled is always
     * false, so here slot 0 rests on the IMSI alone.
     */
    public ArrayList getAvailableSimPosList() {
        final ArrayList<Integer> list = new ArrayList<Integer>();
        if (list.size() <= 0) {
            try {
                if (this.isSlotEnabled(0) || TelephonyUtils.isValidImsi(this.getSubscriberId3(0, TelephonyUtils.appContext))) {
                    list.add(0);
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
        try {
            final String subscriberId = this.getSubscriberId3(list.get(0), TelephonyUtils.appContext);
            if (TelephonyUtils.isValidImsi("") && TelephonyUtils.isValidImsi(subscriberId) && "".equals(subscriberId)) {
                list.remove(0);
            }
        }
        catch (Throwable t2) {
        }
        return list;
    }

    /**
     * Ignores index and returns the device id of the default TelephonyManager.
     * TelephonyUtils.appContext must already be set.
     */
    public String getDeviceId2(final int index) {
        return ((TelephonyManager)TelephonyUtils.appContext.getSystemService("phone")).getDeviceId();
    }

    /**
     * Index -1 or 0 returns the default subscriber id. Any other index calls a getSubscriberId
     * overload by reflection, passing the index, and returns null if that call throws.
     */
    public String getSubscriberId3(final int n, Context context) {
        if (n == -1 || n == 0) {
            return TelephonyUtils.getSubscriberId2();
        }
        try {
            return (String)ReflectionUtils.invokeMethod((TelephonyManager)context.getSystemService("phone"), "getSubscriberId", new Object[] { n });
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the same object for every slot, so detect's slot 0 and slot 1 checks see identical
     * results.
     */
    protected Object getTelephonyObject(final int n) {
        return TelephonyUtils.getITelephony();
    }

    /**
     * Returns the default phone system service whatever the slot. getSimOperator reflects on this
     * object.
     */
    protected Object getPhoneService(final int n) {
        return TelephonyUtils.appContext.getSystemService("phone");
    }

    @Override
    public String getSimOperator(final int n) {
        try {
            final String s = (String)ReflectionUtils.invokeMethod(this.getPhoneService(n), "getSimOperatorNameGemini", new Object[] { n });
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
            final String s2 = (String)ReflectionUtils.invokeMethod(this.getPhoneService(n), "getSimOperatorGemini", new Object[] { n });
            if (!TextUtils.isEmpty(s2)) {
                return s2;
            }
        }
        catch (Exception ex) {
            return "";
        }
        try {
            final String s3 = (String)ReflectionUtils.invokeNoArgMethod(this.getPhoneService(n), "getSimOperatorName");
            if (!TextUtils.isEmpty(s3)) {
                return s3;
            }
            return "";
        }
        catch (Exception ex) {
            try {
                return (String)ReflectionUtils.invokeNoArgMethod(this.getPhoneService(n), "getSimOperator");
            }
            catch (Exception ex2) {
                return "";
            }
        }
    }

    @Override
    public boolean isSlotEnabled(final int n) {
        return false;
    }

    /**
     * Wraps the "isms" binder from ServiceManagerProxy as ISms, whatever the slot. Any throwable
     * gives null, which makes detect reject the handler.
     */
    protected Object getSmsService(final int n) {
        ISms smsService;
        try {
            smsService = ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
        }
        catch (Throwable t) {
            t.printStackTrace();
            smsService = null;
        }
        return smsService;
    }

    public final boolean isCallLogRevertEnabled() {
        return this.enableCallLogRevert;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AbsDaulSim{");
        sb.append("TAG='");
        sb.append(this.tag);
        sb.append('\'');
        sb.append(", mCallLogExtraField='");
        sb.append(this.callLogExtraField);
        sb.append('\'');
        sb.append(", mCallLogSimIdToSlot=");
        sb.append(this.simIdToSlot);
        sb.append(", mCallNetwork1='");
        sb.append(this.callNetwork1);
        sb.append('\'');
        sb.append(", mCallNetwork2='");
        sb.append(this.callNetwork2);
        sb.append('\'');
        sb.append(", mEnableCallLogRevert=");
        sb.append(this.enableCallLogRevert);
        sb.append(", mEnableSmsLogRevert=");
        sb.append(this.enableSmsLogRevert);
        sb.append(", mMMsNetwork1='");
        sb.append(this.mmsNetwork1);
        sb.append('\'');
        sb.append(", mMMsNetwork2='");
        sb.append(this.mmsNetwork2);
        sb.append('\'');
        sb.append(", mMmsExtraField='");
        sb.append(this.mmsExtraField);
        sb.append('\'');
        sb.append(", mMsgExtraField='");
        sb.append(this.msgExtraField);
        sb.append('\'');
        sb.append(", mMsgNetwork1='");
        sb.append(this.msgNetwork1);
        sb.append('\'');
        sb.append(", mMsgNetwork2='");
        sb.append(this.msgNetwork2);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * A send that threw is reported through each sent intent as a generic failure, so the message
     * moves to Failed instead of waiting for a result that never comes.
     */
    protected static void reportSendFailure(ArrayList sentIntents) {
        // A null list is a no-op, and entries that are not PendingIntents are skipped.
        if (sentIntents == null) {
            return;
        }
        for (Object intent : sentIntents) {
            if (intent instanceof android.app.PendingIntent) {
                // A cancelled intent is skipped so the remaining intents still receive the failure
                // code.
                try {
                    ((android.app.PendingIntent) intent).send(android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE);
                } catch (android.app.PendingIntent.CanceledException e) {}
            }
        }
    }
}
