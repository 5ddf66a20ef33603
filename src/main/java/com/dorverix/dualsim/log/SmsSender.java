/*
 * Sends multipart SMS through platform or vendor SmsManager variants reached by reflection, one
 * method per variant. All send methods except sendSlotMultipart hold the shared static lock, so
 * those sends run one at a time across threads. The gemini and brand paths cache their reflected
 * classes, parameter types and methods in the singleton on first use. Every method except
 * sendDefaultMultipart catches exceptions and only logs or prints them, so the caller sees no
 * error.
 */
package com.dorverix.dualsim.log;

import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.dorverix.sim.util.DebugLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class SmsSender {
    /**
     * Lower-case brands that sendMultipartByBrand compares with Build.BRAND. Each entry needs a
     * matching switch case there, or nothing is sent for it.
     */
    public static final String[] specialBrands;
    private static SmsSender instance;
    /**
     * Taken by both static and instance send methods, so it serializes sends across every path
     * that uses it.
     */
    private static Object lock;

    static {
        SmsSender.lock = new Object();
        specialBrands = new String[] { "htc", "motorola" };
    }

    /**
     * Reflection handles for the gemini path, filled on its first call and reused after that.
     */
    private Class[] geminiParamTypes;
    private Class geminiSmsClass;
    private Method geminiSendMethod;
    /**
     * Handles for the second brand path. Only the send method is cached; getDefault is looked up
     * on each call.
     */
    private Class[] secondaryParamTypes;
    private Class secondarySmsClass;
    private Method secondarySendMethod;
    /**
     * Handles for the first brand path, filled on its first call.
     */
    private Class[] htcParamTypes;
    private Class htcSmsClass;
    private Method htcSendMethod;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static SmsSender getInstance() {
        if (null == SmsSender.instance) {
            SmsSender.instance = new SmsSender();
        }
        return SmsSender.instance;
    }

    /**
     * The slot index n is passed fourth, between the message parts and the sent intents, matching
     * geminiParamTypes.
     */
    public final void sendGeminiMultipart(int n, String str_destinationAddress, String str_scAddress, ArrayList alistStr_messages, ArrayList alist_sentIntents, ArrayList alist_deliveryIntents) {
        synchronized (SmsSender.lock) {
            try {
                if (this.geminiSmsClass == null) {
                    this.geminiSmsClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
                }
                if (this.geminiParamTypes == null) {
                    this.geminiParamTypes = new Class[] { String.class, String.class, ArrayList.class, Integer.TYPE, ArrayList.class, ArrayList.class };
                }
                if (this.geminiSendMethod == null) {
                    this.geminiSendMethod = this.geminiSmsClass.getMethod("sendMultipartTextMessageGemini", (Class<?>[])this.geminiParamTypes);
                }
                // The target is null, so the reflected method is invoked as a static method.
                this.geminiSendMethod.invoke(null, str_destinationAddress, str_scAddress, alistStr_messages, n, alist_sentIntents, alist_deliveryIntents);
            }
            catch (Exception e) {
                DebugLog.logError("sendMessageMethod1:" + e);
            }
        }
    }

    public static void sendDefaultMultipart(String str_destinationAddress, String str_scAddress, ArrayList alistStr_messages, ArrayList alist_sentIntents, ArrayList alist_deliveryIntents) {
        synchronized (SmsSender.lock) {
            SmsManager.getDefault().sendMultipartTextMessage(str_destinationAddress, str_scAddress, alistStr_messages, alist_sentIntents, alist_deliveryIntents);
        }
    }

    /**
     * Sends nothing when Build.BRAND matches no entry of specialBrands. A match runs only the
     * switch case for that brand.
     */
    public final void sendMultipartByBrand(String str_destinationAddress, String str_scAddress, ArrayList alistStr_messages, ArrayList alist_sentIntents, ArrayList alist_deliveryIntents) {
        synchronized (SmsSender.lock) {
            String brand = Build.BRAND.toLowerCase();
            String[] specialBrand = SmsSender.specialBrands;
            for (int i = 0; i < specialBrand.length; i++) {
                String str_brand = specialBrand[i];
                if (brand.equals(str_brand)) {
                    switch (brand) {
                        case "htc": {
                            try {
                                if (this.htcSmsClass == null) {
                                    this.htcSmsClass = Class.forName("android.telephony.HtcIfSmsManager");
                                }
                                if (this.htcParamTypes == null) {
                                    this.htcParamTypes = new Class[] { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Bundle.class, Integer.TYPE };
                                }
                                if (this.htcSendMethod == null) {
                                    this.htcSendMethod = this.htcSmsClass.getMethod("sendMultipartTextMessageExt", this.htcParamTypes);
                                }
                                SmsManager smsm = SmsManager.getDefault();
                                // Invoked on the default SmsManager with a null Bundle and 1 as
                                // the trailing int, matching htcParamTypes.
                                this.htcSendMethod.invoke(smsm, str_destinationAddress, str_scAddress, alistStr_messages, alist_sentIntents, alist_deliveryIntents, null, 1);
                            }
                            catch (Exception e) {
                                DebugLog.logError("sendMessageMethod3:" + e);
                            }
                            break;
                        }
                        case "motorola": {
                            try {
                                if (this.secondarySmsClass == null) {
                                    this.secondarySmsClass = Class.forName("com.motorola.telephony.SecondarySmsManager");
                                }
                                if (this.secondaryParamTypes == null) {
                                    this.secondaryParamTypes = new Class[] { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class };
                                }
                                if (this.secondarySendMethod == null) {
                                    this.secondarySendMethod = this.secondarySmsClass.getMethod("sendMultipartTextMessage", this.secondaryParamTypes);
                                }
                                // A fresh manager is obtained from the secondary class's static
                                // getDefault on every call and used as the send target.
                                Method method = this.secondarySmsClass.getMethod("getDefault", new Class[0]);
                                Object manager = method.invoke(null, new Object[0]);
                                this.secondarySendMethod.invoke(manager, str_destinationAddress, str_scAddress, alistStr_messages, alist_sentIntents, alist_deliveryIntents);
                            }
                            catch (Exception e2) {
                                DebugLog.logError("sendMessageMethod3:" + e2);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the class and both methods afresh on each call, with no caching. The slot index is
     * passed last.
     */
    public static void sendMSimMultipart(final int n, final String str_destinationAddress, final String str_scAddress, final ArrayList alistStr_messages, final ArrayList alist_sentIntents, final ArrayList alist_deliveryIntents) {
        synchronized (SmsSender.lock) {
            try {
                final Class<?> msimClass = Class.forName("android.telephony.MSimSmsManager");
                final Method method = msimClass.getMethod("getDefault");
                final Object manager = method.invoke(null);
                if (method != null) {
                    final Method sendMethod = msimClass.getMethod("sendMultipartTextMessage", String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Integer.TYPE);
                    sendMethod.invoke(manager, str_destinationAddress, str_scAddress, alistStr_messages, alist_sentIntents, alist_deliveryIntents, n);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gets a per-slot manager from a getDefault overload taking the index, then calls the
     * five-argument send on it. The slot is therefore carried only by the manager object. This
     * path does not take the shared lock.
     */
    public static void sendSlotMultipart(final int n, final String str_destinationAddress, final String str_scAddress, final ArrayList alistStr_messages, final ArrayList alist_sentIntents, final ArrayList alist_deliveryIntents) {
        try {
            final Class<?> smsManagerClass = Class.forName("android.telephony.SmsManager");
            final Method method = smsManagerClass.getMethod("getDefault", Integer.TYPE);
            final Object manager = method.invoke(null, n);
            // These types select the overload without a slot parameter.
            final Class[] paramTypes = new Class[5];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            paramTypes[2] = ArrayList.class;
            paramTypes[3] = ArrayList.class;
            paramTypes[4] = ArrayList.class;
            final Method sendMethod = smsManagerClass.getMethod("sendMultipartTextMessage", paramTypes);
            final Object[] args = new Object[5];
            args[0] = str_destinationAddress;
            args[1] = str_scAddress;
            args[2] = alistStr_messages;
            args[3] = alist_sentIntents;
            args[4] = alist_deliveryIntents;
            sendMethod.invoke(manager, args);
        }
        catch (Exception ex) {
            // Any reflective failure, such as a missing getDefault(int) overload, is only printed.
            ex.printStackTrace();
        }
    }
}
