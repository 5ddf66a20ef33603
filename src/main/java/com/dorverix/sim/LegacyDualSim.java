/*
 * Implements the dual-SIM provider for phones that expose the second SIM through separately named
 * services: "phone"/"phone2" and "isms"/"isms2" binders, plus static getDefault/get2ndTm telephony
 * managers. Every slot lookup is a stateless static call made fresh each time, so no instance
 * state is shared between methods. detect accepts the device only if the base check passes and the
 * first slot's manager has getSubscriberId(int). Sending goes through a vendor multi-SIM SMS
 * manager first, then falls back to switching the default SMS subscription.
 */
package com.dorverix.sim;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.dorverix.dualsim.AbstractDualSim;
import com.dorverix.sim.util.ReflectionUtils;
import com.dorverix.sim.util.ServiceManagerProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * ("phone", "phone2", "isms", "isms2")
 */
public final class LegacyDualSim extends AbstractDualSim {
    /**
     * The three slot accessors route to static lookups that pick the second slot for any i above
     * zero and the first slot otherwise, so i = -1 also lands on slot one.
     */
    @Override
    protected final Object getTelephonyObject(int i) {
        return getPhoneInterface(i);
    }

    @Override
    protected final Object getPhoneService(int i) {
        return getTelephonyManagerForSlot(i);
    }

    @Override
    protected final Object getSmsService(int i) {
        return getIsmsInterface(i);
    }

    @Override
    public final SimManager detect(Context context, boolean z) {
        SimManager detect = super.detect(context, z);
        if (detect != null) {
            TelephonyManager telephonyManagerForSlot = getTelephonyManagerForSlot(0);
            try {
                // Only the existence of getSubscriberId(int) is probed. ReflectionUtils rethrows
                // the original throwable, so a missing method arrives as NoSuchMethodException and
                // rejects the device. A method that exists but fails arrives as
                // InvocationTargetException and leaves detect unchanged.
                ReflectionUtils.invokeMethod(telephonyManagerForSlot, "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (Throwable th) {
                // Without getSubscriberId(int) this implementation does not apply
                if (th instanceof NoSuchMethodException) {
                    detect = null;
                }
            }
        }
        return detect;
    }

    @Override
    public final String getSubscriberId3(int i, Context context) {
        String str = null;
        try {
            // Uses the no-argument getSubscriberId on the slot's own manager; a null manager or
            // any failure yields null.
            str = getTelephonyManagerForSlot(i).getSubscriberId();
        } catch (Throwable th) {
        }
        return str;
    }

    private static com.android.internal.telephony.ITelephony getPhoneInterface(int i) {
        com.android.internal.telephony.ITelephony iTelephonyExtend;
        try {
            if (i > 0) {
                iTelephonyExtend = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone2"));
            } else {
                iTelephonyExtend = com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManagerProxy.getServiceBinder("phone"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            iTelephonyExtend = null;
        }
        return iTelephonyExtend;
    }

    private static TelephonyManager getTelephonyManagerForSlot(int i) {
        TelephonyManager telephonyManager;
        try {
            if (i > 0) {
                // get2ndTm and getDefault are static methods reached by reflection; if either is
                // missing, the exception is printed and null is returned.
                telephonyManager = (TelephonyManager) ReflectionUtils.invokeStaticNoArg("android.telephony.TelephonyManager", "get2ndTm");
            } else {
                telephonyManager = (TelephonyManager) ReflectionUtils.invokeStaticNoArg("android.telephony.TelephonyManager", "getDefault");
            }
        } catch (Exception e) {
            e.printStackTrace();
            telephonyManager = null;
        }
        return telephonyManager;
    }

    private static com.android.internal.telephony.ISms getIsmsInterface(int i) {
        com.android.internal.telephony.ISms iSmsInterface;
        try {
            if (i > 0) {
                iSmsInterface = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms2"));
            } else {
                iSmsInterface = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManagerProxy.getServiceBinder("isms"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            iSmsInterface = null;
        }
        return iSmsInterface;
    }

    @Override
    protected final void initConfig() {
        // Call log rows carry the slot in sim_index and messages in sub_id, with "0" for the first
        // SIM and "1" for the second.
        this.callLogExtraField = "sim_index";
        this.msgExtraField = "sub_id";
        this.mmsExtraField = "sub_id";
        this.msgNetwork1 = "0";
        this.mmsNetwork1 = "0";
        this.msgNetwork2 = "1";
        this.mmsNetwork2 = "1";
        this.callNetwork1 = "0";
        this.callNetwork2 = "1";
    }

    @Override
    public final boolean isSlotEnabled(int i) {
        boolean z = false;
        try {
            // Only SIM_STATE_READY counts; a null manager throws here and is caught, giving false.
            if (getTelephonyManagerForSlot(i).getSimState() == TelephonyManager.SIM_STATE_READY) {
                z = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    private static Method findMethod(Class cls, String str, Class[] clsArr) {
        try {
            return cls.getMethod(str, clsArr);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Any failure, including a null method from findMethod or an exception inside the target,
     * leaves as a bare Exception thrown through rethrow. That lets sendMultipartText's catch block
     * see it without a throws clause.
     */
    private static Object invokeReflective(Method method, Object obj, Object[] objArr) {
        try {
            try {
                return method.invoke(obj, objArr);
            } catch (Exception e) {
                if (e instanceof InvocationTargetException) {
                    ((InvocationTargetException) e).getTargetException();
                }
                throw new Exception();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final int sendMultipartText(int i, String str, String str2, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3) {
        try {
            // The first attempt uses a vendor multi-SIM SMS manager whose sendMultipartTextMessage
            // takes the slot as a trailing int.
            Object invokeReflective = invokeReflective(findMethod(Class.forName("com.asus.telephony.AsusMSimSmsManager"), "getDefault", new Class[0]), null, new Object[0]);
            invokeReflective(findMethod(invokeReflective.getClass(), "sendMultipartTextMessage", new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Integer.TYPE}), invokeReflective, new Object[]{str, str2, arrayList, arrayList2, arrayList3, Integer.valueOf(i)});
        } catch (Exception e) {
            // The fallback makes slot i the default SMS subscription, sends through the platform
            // SmsManager, and restores the previous default in finally, so a throwing send does
            // not leave the default switched.
            try {
                Class cls = Class.forName("android.telephony.SubscriptionManager");
                long longValue = ((Long) cls.getMethod("getDefaultSmsSubId").invoke(null)).longValue();
                Method method = cls.getMethod("setDefaultSmsSubId", new Class[]{Long.TYPE});
                method.invoke(null, i);
                try {
                    SmsManager.getDefault().sendMultipartTextMessage(str, str2, arrayList, arrayList2, arrayList3);
                } finally {
                    method.invoke(null, longValue);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                // When both paths fail, the sent intents list goes to reportSendFailure; the
                // method returns 0 in every case.
                reportSendFailure(arrayList2);
            }
        }
        return 0;
    }

    @Override
    public final String getSimIdColumn() {
        return null;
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
        // Maps zero-based slots to one-based numbers: 0 gives 1, 1 gives 2, and any other value,
        // such as 5 or -1, is returned unchanged.
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        return i;
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
