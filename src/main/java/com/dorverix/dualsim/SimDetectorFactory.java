/*
 * Chooses the SimManager used for dual-SIM work and keeps it in static fields. detectPlatform
 * first tries chipset probes picked by Build.HARDWARE substrings. If none succeeds, it tries all
 * of them in a fixed order, storing the first success in detector. Separately, it picks a brand-
 * or model-specific SimDetector and stores the result of its detect call in fallbackDetector.
 * Every getter prefers detector and falls back to fallbackDetector. getDetector probes only when
 * the dual-SIM preference is on, or with a null context when a fallback already exists.
 * initDetector probes whenever no fallback exists yet.
 */
package com.dorverix.dualsim;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dorverix.MmsApp;
import com.dorverix.sim.BcmDualSimHandler;
import com.dorverix.sim.DefaultSimSupport;
import com.dorverix.sim.SubIdSimProvider;
import com.dorverix.sim.LegacyDualSim;
import com.dorverix.sim.MSimDetector;
import com.dorverix.sim.MSimDeviceDetector;
import com.dorverix.sim.MSimTelephonyHelper;
import com.dorverix.sim.MtkDualSimDetector;
import com.dorverix.sim.MtkSimDetector;
import com.dorverix.sim.MtkSimInfoFinder;
import com.dorverix.sim.MultiSimHelper;
import com.dorverix.sim.QualcommSimProvider;
import com.dorverix.sim.ScDualSimSupport;
import com.dorverix.sim.SimDetector;
import com.dorverix.sim.SimDetectorSelector;
import com.dorverix.sim.SimHandlerSelector;
import com.dorverix.sim.SimInfoChain;
import com.dorverix.sim.SimSlotChain;
import com.dorverix.sim.SimManager;
import com.dorverix.sim.SimProviderChain;
import com.dorverix.sim.SimProviderFactory;
import com.dorverix.sim.SimSourceSelector;
import com.dorverix.sim.XiaomiSimProvider;
import com.dorverix.sim.ExtendedSimHelper;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.sim.util.TelephonyException;
import com.dorverix.sim.util.TelephonyUtils;

public final class SimDetectorFactory {
    /**
     * Result of the brand or model detector's detect call. It stays null when that call returns
     * null or throws TelephonyException, or when no candidate is chosen.
     */
    private static SimManager fallbackDetector;
    /**
     * Set at the end of every detectPlatform run. Only getDetector reads it, so initDetector can
     * run detection again while fallbackDetector is null.
     */
    private static boolean initialized;
    /**
     * Chipset-level handler. Once non-null, no later probe replaces it.
     */
    private static SimManager detector;

    static {
        SimDetectorFactory.initialized = false;
        SimDetectorFactory.fallbackDetector = null;
    }

    /**
     * With a context, detection is gated by the preference. With a null context, it proceeds only
     * when fallbackDetector already exists, for example after initDetector has found one.
     * appContext is filled first because AbstractDualSim reads it while probing.
     */
    public static SimManager getDetector(final Context context) {
        if ((null != context) ? isDualSimEnabled(context) : hasFallbackDetector()) {
            if (!SimDetectorFactory.initialized) {
                if (null == TelephonyUtils.appContext) {
                    TelephonyUtils.appContext = MmsApp.getInstance();
                }
                detectPlatform(context);
            }
        }
        return (SimDetectorFactory.detector != null) ? SimDetectorFactory.detector : SimDetectorFactory.fallbackDetector;
    }

    /**
     * Runs detection whenever fallbackDetector is null, regardless of the preference or
     * initialized. Repeated calls therefore retry while the brand detector keeps yielding null.
     */
    public static SimManager initDetector(final Context context, final boolean flag) {
        if (null == TelephonyUtils.appContext) {
            TelephonyUtils.appContext = MmsApp.getInstance();
        }
        if (null == SimDetectorFactory.fallbackDetector) {
            detectPlatform(context);
        }
        return (SimDetectorFactory.detector != null) ? SimDetectorFactory.detector : SimDetectorFactory.fallbackDetector;
    }

    public static SimManager getCurrentDetector() {
        return (SimDetectorFactory.detector != null) ? SimDetectorFactory.detector : SimDetectorFactory.fallbackDetector;
    }

    public static SimManager getFallbackDetector() {
        return SimDetectorFactory.fallbackDetector;
    }

    /**
     * Reads the dual-SIM flag from the default shared preferences, defaulting to false. A null
     * context uses the app context assigned just above.
     */
    public static boolean isDualSimEnabled(final Context context) {
        if (null == TelephonyUtils.appContext) {
            TelephonyUtils.appContext = MmsApp.getInstance();
        }
        Context appContext;
        if (null == context) {
            appContext = TelephonyUtils.appContext;
        }
        else {
            appContext = context;
        }
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("pref_enable_dual_sim", false);
    }

    public static boolean hasFallbackDetector() {
        return null != SimDetectorFactory.fallbackDetector;
    }

    /**
     * Chipset probes run only while detector is null, and each try method checks it again, so the
     * first success wins and later probes do nothing. One hardware string can match several
     * groups; a string containing both "mt" and "sc" runs the "mt" probes before the "sc" probe.
     */
    private static void detectPlatform(final Context context) {
        final String lowerCase = Build.BRAND.toLowerCase();
        final String lowerCase2 = Build.MODEL.toLowerCase();
        final String lowerCase3 = Build.HARDWARE.toLowerCase();
        if (null == SimDetectorFactory.detector) {
            if (null == SimDetectorFactory.detector) {
                // One brand gets a chipset-level attempt before any hardware match.
                if ("xiaomi".equals(lowerCase)) {
                    SimDetectorFactory.detector = new XiaomiSimProvider().tryInit();
                }
            }
            if (lowerCase3.contains("qcom") || lowerCase3.contains("qualcomm") || lowerCase3.contains("msm") || lowerCase3.contains("qsc") || lowerCase3.contains("pm")) {
                tryQualcomm();
            }
            if (lowerCase3.contains("mt")) {
                tryMediatek();
            }
            if (lowerCase3.contains("sc")) {
                SimDetectorFactory.trySpreadtrum();
            }
            if (lowerCase3.contains("ml") || lowerCase3.contains("bcm")) {
                tryBroadcom();
            }
            // Nothing matched by hardware, so every probe is tried in the same order, each skipped
            // once one succeeds.
            if (null == SimDetectorFactory.detector) {
                tryQualcomm();
                tryMediatek();
                SimDetectorFactory.trySpreadtrum();
                tryBroadcom();
            }
        }
        // Brand and model choice is independent of whether a chipset handler was found. For
        // handlers built on AbstractDualSim, passing checkLogs false keeps the SMS-log check true.
        if (null == SimDetectorFactory.fallbackDetector) {
            SimDetector candidate = null;
            try {
                DebugLog.traceDebug("getDetector:" + lowerCase);
                if ("motorola".equals(lowerCase)) {
                    candidate = new SimProviderFactory();
                }
                else if ("samsung".equals(lowerCase)) {
                    candidate = new SimHandlerSelector();
                }
                else if ("zte".equals(lowerCase)) {
                    candidate = new ExtendedSimHelper();
                }
                else if (!"yulong".equals(lowerCase) && !"coolpad".equals(lowerCase)) {
                    if ("hisense".equals(lowerCase)) {
                        candidate = new SimSlotChain();
                    }
                    else if ("htc".equals(lowerCase)) {
                        candidate = new MtkSimInfoFinder();
                    }
                    else if ("huawei".equals(lowerCase)) {
                        candidate = new SimSourceSelector();
                    }
                    else if (!"k-touch".equals(lowerCase) && lowerCase2.indexOf("k-touch") < 0) {
                        if ("lenovo".equals(lowerCase)) {
                            candidate = new SimDetectorSelector();
                        }
                        else if ("baidu".equals(lowerCase) || "bl".equals(lowerCase)) {
                            candidate = new SubIdSimProvider();
                        }
                        else if ("haier".equals(lowerCase)) {
                            candidate = new SubIdSimProvider();
                        }
                        else if ("asus".equals(lowerCase)) {
                            candidate = new LegacyDualSim();
                        }
                        else if ("xiaomi".equals(lowerCase)) {
                            candidate = new MSimTelephonyHelper();
                        }
                        else if (!"sprd".equals(lowerCase) && "bird".equals(lowerCase)) {
                            // no model api for this brand
                        }
                        else if ("umi".equals(lowerCase)) {
                            candidate = new MultiSimHelper();
                        }
                        else if (lowerCase2.indexOf("la-") >= 0) {
                            candidate = new SimInfoChain();
                        }
                        else if (lowerCase2.indexOf("st21i") >= 0 || lowerCase2.indexOf("lg-p700") >= 0) {
                            candidate = new MSimDetector();
                        }
                        else if (lowerCase2.indexOf("m35c") >= 0) {
                            candidate = new MSimDeviceDetector();
                        }
                        else {
                            candidate = new SubIdSimProvider();
                        }
                    }
                    else {
                        candidate = new DefaultSimSupport();
                    }
                }
                else {
                    candidate = new SimProviderChain();
                }
                // A null candidate, as in the empty branch above, leaves fallbackDetector null, so
                // initDetector will run detection again on its next call.
                if (null != candidate) {
                    SimDetectorFactory.fallbackDetector = candidate.detect(context, false);
                }
            }
            catch (TelephonyException ex) {
                // Only TelephonyException is caught. initialized is still set and both results are
                // logged below.
                ex.printStackTrace();
            }
        }
        // Set even when both fields are null, so getDetector will not probe again while
        // initDetector still can.
        SimDetectorFactory.initialized = true;
        DebugLog.traceWarn("DualSim init: Platform api - " + SimDetectorFactory.detector);
        DebugLog.traceWarn("DualSim init: Model api - " + SimDetectorFactory.fallbackDetector);
    }

    /**
     * Like the other try methods, a no-op once detector is set.
     */
    private static void tryQualcomm() {
        if (null == SimDetectorFactory.detector) {
            SimDetectorFactory.detector = new QualcommSimProvider().tryInit();
        }
    }

    /**
     * The first probe is kept only if isGeminiAvailable is true. Otherwise the second probe is
     * kept only if isMultipartEnabled is true. Both failing leaves detector null for the remaining
     * probes.
     */
    private static void tryMediatek() {
        if (null == SimDetectorFactory.detector) {
            MmsApp.getInstance();
            final MtkDualSimDetector mtkDualSimDetector = new MtkDualSimDetector((byte) 0);
            if (mtkDualSimDetector.isGeminiAvailable()) {
                SimDetectorFactory.detector = mtkDualSimDetector;
            }
            if (null == SimDetectorFactory.detector) {
                MmsApp.getInstance();
                final MtkSimDetector mtkSimDetector = new MtkSimDetector((byte) 0);
                if (mtkSimDetector.isMultipartEnabled()) {
                    SimDetectorFactory.detector = mtkSimDetector;
                }
            }
        }
    }

    private static void tryBroadcom() {
        if (null == SimDetectorFactory.detector) {
            // Stores the result directly, so a null return lets the next probe try.
            SimDetectorFactory.detector = new BcmDualSimHandler().resolveHandler();
        }
    }

    private static void trySpreadtrum() {
        if (null == SimDetectorFactory.detector) {
            // Stores the result directly, so a null return lets the next probe try.
            SimDetectorFactory.detector = new ScDualSimSupport().asDualSim();
        }
    }
}
