/*
 * Implements the dual-SIM provider for phones that register one service per slot:
 * "phone1"/"phone2" for telephony and "isms"/"isms2" for SMS. Each kind of handle is fetched once
 * into a two-entry array indexed by slot and reused afterwards. Telephony managers come from the
 * app context via TelephonyUtils.appContext, so that context must be set before the first slot
 * query. All three data sources identify the slot through the sim_id column.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.util.ArrayList;

public final class SimSlotProvider extends AbstractDualSim {
    /**
     * Each array holds index 0 for the first SIM and 1 for the second; null means not yet built.
     */
    private com.android.internal.telephony.ISms[] ismsInterfaces = null;
    private TelephonyManager[] telephonyManagers = null;
    private com.android.internal.telephony.ITelephony[] phoneInterfaces = null;

    @Override
    protected final Object getTelephonyObject(int i) {
        return getPhoneInterface(i);
    }

    @Override
    protected final Object getPhoneService(int i) {
        return getTelephonyManagerForSlot(i);
    }

    @Override
    public final Object getSmsService(int i) {
        return getIsmsInterface(i);
    }

    @Override
    public final String getSubscriberId3(int i, Context context) {
        String str = null;
        try {
            str = getTelephonyManagerForSlot(i).getSubscriberId();
        } catch (Throwable th) {
        }
        return str;
    }

    private com.android.internal.telephony.ITelephony getPhoneInterface(int i) {
        if (this.phoneInterfaces == null) {
            // The array is assigned before the lookups, so a lookup that throws leaves null
            // entries that are kept without retry. i must be 0 or 1, because the index here is not
            // range-checked.
            this.phoneInterfaces = new com.android.internal.telephony.ITelephony[2];
            try {
                this.phoneInterfaces[0] = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone1"));
                this.phoneInterfaces[1] = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
            } catch (Exception e) {
            }
        }
        return this.phoneInterfaces[i];
    }

    private TelephonyManager getTelephonyManagerForSlot(int i) {
        if (this.telephonyManagers == null) {
            try {
                this.telephonyManagers = new TelephonyManager[2];
                // Uses service names "phone1"/"phone2" on the application context; an unknown name
                // yields a null manager rather than an exception.
                this.telephonyManagers[0] = (TelephonyManager) TelephonyUtils.appContext.getSystemService("phone1");
                this.telephonyManagers[1] = (TelephonyManager) TelephonyUtils.appContext.getSystemService("phone2");
            } catch (Throwable th) {
                // The array was already assigned, so after a failure later calls skip the lookup
                // and return whatever entries were filled.
                return null;
            }
        }
        // Out-of-range slots return null, for example i = 2 or i = -1.
        if (i >= 0 && this.telephonyManagers.length > i) {
            return this.telephonyManagers[i];
        }
        return null;
    }

    private com.android.internal.telephony.ISms getIsmsInterface(int i) {
        if (this.ismsInterfaces == null) {
            this.ismsInterfaces = new com.android.internal.telephony.ISms[2];
            try {
                // The first slot uses the plain "isms" name, while the telephony binders use
                // "phone1".
                this.ismsInterfaces[0] = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
                this.ismsInterfaces[1] = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms2"));
            } catch (Exception e) {
            }
        }
        return this.ismsInterfaces[i];
    }

    @Override
    protected final void initConfig() {
        // All three sources key the slot by sim_id, matching getSimIdColumn, with "0" and "1" for the
        // two SIMs.
        this.msgExtraField = "sim_id";
        this.mmsExtraField = "sim_id";
        this.callLogExtraField = "sim_id";
        this.msgNetwork1 = "0";
        this.mmsNetwork1 = "0";
        this.callNetwork1 = "0";
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        this.callNetwork2 = "1";
    }

    @Override
    public final boolean isSlotEnabled(int i) {
        TelephonyManager telephonyManagerForSlot = getTelephonyManagerForSlot(i);
        // A missing manager counts as disabled; otherwise only SIM_STATE_READY gives true.
        return telephonyManagerForSlot != null && telephonyManagerForSlot.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public final int sendMultipartText(int i, String str, String str2, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
        return 0;
    }

    @Override
    public final String getExtraKey() {
        return null;
    }

    @Override
    public final String getSimIdColumn() {
        return "sim_id";
    }

    @Override
    public final int getSimSlot(SmsMessage smsMessage) {
        return 0;
    }

    @Override
    public final int mapSlot(Context context, int i) {
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        return i;
    }
}
