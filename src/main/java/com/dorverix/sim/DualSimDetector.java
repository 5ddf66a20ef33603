/*
 * Gives dual-SIM access on devices that expose the second SIM through system services whose names
 * end in "2", such as "phone2" and "isms2", and reaches their hidden methods by reflection. Slot 0
 * goes to the default telephony helpers and slot 1 to the suffixed services. isSlotEnabled decides
 * slot availability, and getAvailableSimPosList and getTelephonyForSlot both build on it. The two
 * phone managers are fetched once into telephonyManagers, and the secondary SMS class and send
 * method are resolved on the first send and then reused. initConfig sets the record values that
 * tell the two SIMs apart.
 */
package com.dorverix.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.ServiceManagerProxy;
import com.dorverix.sim.util.TelephonyUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class DualSimDetector extends AbstractDualSim {
    /**
     * Base service name; appending "2" gives the second slot's service name wherever slot 1 is
     * read.
     */
    private final String phoneServiceName;
    /**
     * Two-element cache: index 0 holds the "phone" service and index 1 holds "phone2"; it stays
     * null until getTelephonyManagers first runs.
     */
    private Object[] telephonyManagers;
    /**
     * Both keys start with the default names, and the constructor switches both to another pair
     * for three model substrings.
     */
    private String cdmaMmsKey;
    private String gsmMmsKey;
    /**
     * These three reflection handles are resolved on the first sendMultipartText call and reused
     * afterwards.
     */
    private Class[] secondaryParamTypes;
    private Class secondarySmsClass;
    private Method secondarySendMethod;

    @Override
    public final Object getTelephonyObject(int slot) {
        return getTelephonyForSlot(slot);
    }

    @Override
    public final Object getSmsService(int slot) {
        return getSmsInterfaceForSlot(slot);
    }

    public DualSimDetector() {
        telephonyManagers = null;
        phoneServiceName = "phone";
        cdmaMmsKey = "enableMMS-CDMA";
        gsmMmsKey = "enableMMS-GSM";
        // The model is lowercased before each substring test, so a model reported in upper case
        // still matches.
        if (TelephonyUtils.getModel().toLowerCase().indexOf("xt928") >= 0
                || TelephonyUtils.getModel().toLowerCase().indexOf("xt882") >= 0
                || TelephonyUtils.getModel().toLowerCase().indexOf("xt800+") >= 0) {
            gsmMmsKey = "enableMMS2";
            cdmaMmsKey = "enableMMS";
        }
    }

    /**
     * Fills the cache while it is null. If a lookup throws, the allocated array is kept with null
     * entries and is not retried, because the field is no longer null.
     */
    private Object[] getTelephonyManagers() {
        if (telephonyManagers == null) {
            try {
                telephonyManagers = new Object[2];
                telephonyManagers[0] = TelephonyUtils.appContext.getSystemService(phoneServiceName);
                telephonyManagers[1] = TelephonyUtils.appContext.getSystemService(phoneServiceName + "2");
            } catch (Throwable t) {
            }
        }
        return telephonyManagers;
    }

    @Override
    public final ArrayList getAvailableSimPosList() {
        ArrayList list = new ArrayList();
        // Only slots 0 and 1 are tested; both ready gives [0, 1] and only the main SIM ready gives
        // [0].
        for (int i = 0; i < 2; i++) {
            if (isSlotEnabled(i)) {
                list.add(Integer.valueOf(i));
            }
        }
        return list;
    }

    @Override
    public final String getSubscriberId3(int simPos, Context ctx) {
        int simState = TelephonyUtils.getTelephonyManager().getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            TelephonyUtils.getTelephonyManager().getPhoneType();
            if (simPos <= 0) {
                return TelephonyUtils.getSubscriberId2();
            }
        }
        // Slot 1 reaches this point whatever the main SIM state. Slots 0 or below reach it only
        // when the main SIM is not ready, and they get an empty string.
        if (simPos != 1) {
            return "";
        }
        // Uses the caller's context, not the app context. getDeclaredMethod finds only methods
        // declared on the service's own class, and any reflection failure ends in "".
        Object phone2 = ctx.getSystemService(phoneServiceName + "2");
        if (phone2 != null) {
            try {
                Method getSubIdMethod = phone2.getClass().getDeclaredMethod("getSubscriberId");
                if (getSubIdMethod != null) {
                    getSubIdMethod.setAccessible(true);
                    return (String) getSubIdMethod.invoke(phone2);
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Slot 0, or any slot when fewer than two SIMs are ready, gets the default ITelephony. With
     * both ready, slot 1 gets the "phone2" binder and any other slot gets null. Example: slot 1
     * with only the main SIM ready returns the default interface.
     */
    private com.android.internal.telephony.ITelephony getTelephonyForSlot(int slot) {
        if (slot != 0) {
            ArrayList avail = getAvailableSimPosList();
            if ((avail != null ? avail.size() : 0) > 1) {
                if (slot == 1) {
                    try {
                        return com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder(phoneServiceName + "2"));
                    } catch (Exception e) {
                    }
                }
                return null;
            }
        }
        return TelephonyUtils.getITelephony();
    }

    @Override
    protected final Object getPhoneService(int slot) {
        if (slot >= 0 &&
                (TelephonyUtils.getTelephonyManager().getSimState() != TelephonyManager.SIM_STATE_READY ||
                        TelephonyUtils.getTelephonyManager().getPhoneType() != TelephonyManager.PHONE_TYPE_GSM)) {
            if (slot > 1) {
                slot = 1;
            }
        } else {
            slot = 0;
        }
        return getTelephonyManagers()[slot];
    }

    @Override
    public final String getSimOperator(int slot) {
        String result = "";
        try {
            Object phone = getPhoneService(slot);
            if (slot == 0) {
                result = super.getSimOperator(0);
            } else if (phone != null) {
                Method method = phone.getClass().getDeclaredMethod("getSimOperator");
                if (method != null) {
                    method.setAccessible(true);
                    result = (String) method.invoke(phone);
                }
            }
        } catch (Exception e1) {
        }
        return result;
    }

    private com.android.internal.telephony.ISms getSmsInterfaceForSlot(int slot) {
        // Slot 0 reads "isms", and every other value, negative ones included, reads "isms2".
        String serviceName = slot == 0 ? "isms" : "isms2";
        com.android.internal.telephony.ISms result = null;
        try {
            // The hidden ServiceManager.getService is reached by reflection; any Throwable leaves
            // the result null.
            Class sm = Class.forName("android.os.ServiceManager");
            Method getServiceMethod = sm.getMethod("getService", String.class);
            if (getServiceMethod != null) {
                IBinder binder = (IBinder) getServiceMethod.invoke(null, serviceName);
                result = com.android.internal.telephony.ISms.Stub.asInterface(binder);
            }
        } catch (Throwable t) {
            Object[] logArgs = {tag, "getmMSimSmsManager t=" + t + " simslot=" + slot};
        }
        return result;
    }

    @Override
    protected final void initConfig() {
        mmsExtraField = "mode";
        callLogExtraField = "network";
        msgExtraField = mmsExtraField;
        msgNetwork1 = "2";
        mmsNetwork1 = "2";
        callNetwork1 = "1";
        msgNetwork2 = "1";
        mmsNetwork2 = "1";
        callNetwork2 = "2";
    }

    @Override
    public final boolean isSlotEnabled(int slot) {
        boolean ready = false;
        int simState = TelephonyUtils.getTelephonyManager().getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            if (slot <= 0) {
                return true;
            } else if (slot != 1) {
                return false;
            }
            Object phone2 = TelephonyUtils.appContext.getSystemService(phoneServiceName + "2");
            if (phone2 != null) {
                try {
                    Method method = phone2.getClass().getDeclaredMethod("getSimState");
                    if (method != null) {
                        method.setAccessible(true);
                        int state = ((Integer) method.invoke(phone2)).intValue();
                        if (state == TelephonyManager.SIM_STATE_READY) {
                            ready = true;
                        }
                    }
                } catch (Exception e1) {
                }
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

    /**
     * Every incoming message is assigned slot 0.
     */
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

    @Override
    public final int sendMultipartText(int slot, String dest, String text,
                                ArrayList dataParts, ArrayList sentIntents, ArrayList deliveryIntents) {
        try {
            if (secondarySmsClass == null) {
                secondarySmsClass = Class.forName("com.motorola.telephony.SecondarySmsManager");
            }
            if (secondaryParamTypes == null) {
                secondaryParamTypes = new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class};
            }
            if (secondarySendMethod == null) {
                secondarySendMethod = secondarySmsClass.getMethod("sendMultipartTextMessage", secondaryParamTypes);
            }
            // getDefault is looked up and invoked again on every send; the cached send method is
            // then called on that instance.
            Method getDefault = secondarySmsClass.getMethod("getDefault", new Class[0]);
            Object smsInstance = getDefault.invoke(null);
            Object[] args = new Object[]{dest, text, dataParts, sentIntents, deliveryIntents};
            secondarySendMethod.invoke(smsInstance, args);
        } catch (Exception e1) {
            DebugLog.logError("sendMessageMethod3:" + e1);
            reportSendFailure(sentIntents);
        }
        return 0;
    }

}
