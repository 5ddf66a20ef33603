/*
 * Implements the dual-SIM provider for phones with a single multi-SIM telephony stack: one
 * "phone_msim" interface, one MSimTelephonyManager and one MSimSmsManager serve both slots. Each
 * per-slot query passes the slot index as an int argument. The three handles are created lazily
 * and cached on the instance. detect accepts the device only if the MSim manager has
 * getSubscriberId(int). initConfig picks call log column names by checking which column the call
 * log actually has.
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

import java.util.ArrayList;

/**
 * ("phone_msim", "android.telephony.MSimTelephonyManager", "android.telephony.MSimSmsManager")
 */
public final class MsimTelephonyProvider extends AbstractDualSim {
    /**
     * All three handles stay null until a lookup succeeds. A failed lookup leaves the field null,
     * so the next call tries again.
     */
    private Object smsManagerProxy = null;
    private Object telephonyManagerProxy = null;
    private com.android.internal.telephony.msim.ITelephonyMSim phoneMsimInterface = null;

    @Override
    protected final Object getTelephonyObject(int i) {
        // A single MSim interface serves both slots, so i is ignored here.
        return getPhoneMsimInterface();
    }

    @Override
    public final SimManager detect(Context context, boolean z) {
        SimManager detect = super.detect(context, z);
        if (detect != null) {
            try {
                // The probe targets MSimTelephonyManager.getSubscriberId(int).
                // NoSuchMethodException rejects the device; any other throwable, including one
                // caused by a null manager, keeps the base result.
                ReflectionUtils.invokeMethod(getPhoneService(0), "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (Throwable th) {
                // Without getSubscriberId(int) this implementation does not apply
                if (th instanceof NoSuchMethodException) {
                    String str = this.tag;
                    Object[] objArr = new Object[1];
                    objArr[0] = "detect NoSuchMethodException e=" + th;
                    return null;
                }
                String str2 = this.tag;
                Object[] objArr2 = new Object[1];
                objArr2[0] = "detect exception e=" + th;
            }
        }
        return detect;
    }

    @Override
    public final String getSubscriberId3(int i, Context context) {
        String str;
        Object phoneService = getPhoneService(i);
        try {
            // toParamTypes turns the boxed Integer into int, so the lookup matches
            // getSubscriberId(int); any failure gives null.
            str = (String) ReflectionUtils.invokeMethod(phoneService, "getSubscriberId", new Object[]{Integer.valueOf(i)});
        } catch (Throwable th) {
            str = null;
        }
        return str;
    }

    private com.android.internal.telephony.msim.ITelephonyMSim getPhoneMsimInterface() {
        if (this.phoneMsimInterface == null) {
            try {
                this.phoneMsimInterface = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone_msim"));
            } catch (Throwable th) {
                Object[] objArr = new Object[]{this.tag, "getITelephonyMSim path=", TelephonyUtils.getMsimInterfaceDescriptor(), th};
            }
        }
        return this.phoneMsimInterface;
    }

    @Override
    protected final Object getPhoneService(int i) {
        if (this.telephonyManagerProxy == null) {
            try {
                this.telephonyManagerProxy = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (Throwable th) {
            }
        }
        return this.telephonyManagerProxy;
    }

    @Override
    public final String getSimOperator(int i) {
        String str;
        Object phoneService = getPhoneService(i);
        try {
            // Only an Exception triggers the fallback to the base implementation; an Error
            // propagates to the caller.
            str = (String) ReflectionUtils.invokeMethod(phoneService, "getSimOperator", new Object[]{Integer.valueOf(i)});
        } catch (Exception e) {
            str = super.getSimOperator(i);
        }
        return str;
    }

    @Override
    protected final Object getSmsService(int i) {
        if (this.smsManagerProxy == null) {
            try {
                this.smsManagerProxy = ReflectionUtils.invokeStaticWithTypes("android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Throwable th) {
            }
        }
        return this.smsManagerProxy;
    }

    @Override
    protected final void initConfig() {
        this.callLogExtraField = "simtype";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.callNetwork1 = "1";
        this.callNetwork2 = "2";
        this.msgNetwork1 = "0";
        this.mmsNetwork1 = "0";
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        // hasColumn returns 0 only when the call log query gives no cursor. A result of -1, when
        // simtype is missing, switches the call log to sub_id with "0" and "1".
        if (CursorQueries.hasColumn(TelephonyUtils.appContext, CallLog.Calls.CONTENT_URI, "simtype") == -1) {
            this.callLogExtraField = "sub_id";
            this.callNetwork1 = "0";
            this.callNetwork2 = "1";
        }
    }

    @Override
    public final boolean isSlotEnabled(int i) {
        Object phoneService = getPhoneService(i);
        if (phoneService != null) {
            try {
                // Reads getSimState(i) from the shared manager and returns true only for
                // SIM_STATE_READY; a null result or any throwable gives false.
                if (((Integer) ReflectionUtils.invokeMethod(phoneService, "getSimState", new Object[]{Integer.valueOf(i)})).intValue() == TelephonyManager.SIM_STATE_READY) {
                    return true;
                }
            } catch (Throwable th) {
            }
        }
        return false;
    }

    @Override
    public final int sendMultipartText(int i, String str, String str2, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
        return 0;
    }

    @Override
    public final String getSimIdColumn() {
        // Unlike the other getters here, this returns a column name: sim_id.
        return "sim_id";
    }

    @Override
    public final int getSimSlot(SmsMessage smsMessage) {
        return 0;
    }

    @Override
    public final String getExtraKey() {
        return null;
    }

    @Override
    public final int mapSlot(Context context, int i) {
        // The slot mapping is the same as in the other providers: 0 gives 1, 1 gives 2, and
        // anything else is returned unchanged.
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        return i;
    }
}
