/*
 * Holds build-based device flags and network lookups. The operator name and country iso are read
 * from TelephonyManager through the app instance and kept in static fields once a non-null value
 * has been read. isSprint and getApnConfig both decide by substring matches on the operator name.
 * getApnConfig returns a fixed ApnConfig for the first matching operator, or null.
 */
package com.dorverix.util;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.dorverix.MmsApp;

public final class DeviceUtils {
    public static final boolean IS_DROID_DEVICE = (Build.MODEL.contentEquals("Droid") || Build.MODEL.contentEquals("DROID2") || Build.MODEL.contentEquals("DROIDX") || Build.MODEL.contentEquals("DROID PRO") || Build.MODEL.contentEquals("DROID X2"));
    private static boolean cachedSimState;
    private static String operatorName = null;
    private static String countryIso = null;
    private static int carrierFlag = -1;
    public static final boolean IS_HTC_DEVICE = (Build.VERSION.SDK_INT == 14 || (Build.VERSION.SDK_INT > 14 && (Build.MODEL.toUpperCase().contains("HTC") || Build.FINGERPRINT.toUpperCase().contains("HTC"))));
    public static final String[] MIUI_MARKERS = new String[]{"MIUI"};

    public static boolean isCarrierFlag() {
        return cachedSimState;
    }

    /**
     * Caches only a non-null result. If the lookup throws or yields null, the next call tries
     * again, and this call returns "".
     */
    private static String getOperatorName() {
        if (operatorName != null) {
            return operatorName;
        }
        String name = "";
        try {
            // "phone" is the name under which Android serves the TelephonyManager.
            operatorName = ((TelephonyManager) MmsApp.getInstance().getSystemService("phone")).getNetworkOperatorName();
            if (operatorName != null) {
                name = operatorName;
            }
        } catch (Exception e) {
        }
        return name;
    }

    public static String getCountryIso() {
        if (countryIso != null) {
            return countryIso;
        }
        String iso = "";
        try {
            countryIso = ((TelephonyManager) MmsApp.getInstance().getSystemService("phone")).getNetworkCountryIso();
            if (countryIso != null) {
                iso = countryIso;
            }
        } catch (Exception e) {
        }
        return iso;
    }

    /**
     * The country iso must equal "us" exactly, in lowercase, and the operator name must contain
     * one of two case variants.
     */
    public static boolean isSprint() {
        return getCountryIso().contentEquals("us") && (getOperatorName().contains("Sprint") || getOperatorName().contains("sprint"));
    }

    /**
     * The checks run in order and the first match wins, so a name matching two rules gets the
     * earlier config.
     */
    public static ApnConfig getApnConfig() {
        String operatorName = getOperatorName();
        if (operatorName.contains("Sprint") || operatorName.contains("sprint")) {
            return new ApnConfig(operatorName, "http://mms.sprintpcs.com", null, -1);
        }
        if (operatorName.contains("Verizon Wireless")) {
            return new ApnConfig(operatorName, "http://mms.vtext.com/servlets/mms", null, -1);
        }
        if (operatorName.contains("Virgin Mobile")) {
            return new ApnConfig(operatorName, "http://mmsc.vmobl.com:8088/mms?", "205.239.233.136", 81);
        }
        if (operatorName.contains("cricKet") || operatorName.contains("CricKet") || operatorName.contains("Cricket")) {
            return new ApnConfig(operatorName, "http://mms.mycricket.com/servlets/mms", "wap.mycricket.com", 8080);
        }
        if (operatorName.contains("MetroPCS")) {
            return new ApnConfig(operatorName, "http://mms.metropcs.net:3128/mmsc", "proxy.metropcs.net", 3128);
        }
        // Any other operator, including an empty name from a failed lookup, gets null.
        return null;
    }
}
