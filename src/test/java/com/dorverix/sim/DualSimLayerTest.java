/*
 * Robolectric tests of how SimDetectorFactory picks a dual-SIM SimManager. Whether any detector is
 * handed out depends on the "pref_enable_dual_sim" preference, and the factory keeps its choice in
 * static fields. Each test first resets those statics and TelephonyUtils.appContext, so a detector
 * cached by one test is never returned in the next, and afterwards removes the binder services a
 * test registered. The tests cover the preference-off path, one choice per process, the
 * brand-and-model fallback sending multipart text through SmsManager, per-slot SIM readiness, and
 * the column name and slot numbers given to the message store.
 */
package com.dorverix.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.sim.util.TelephonyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DualSimLayerTest {
    private Context context;

    /**
     * Without this reset, a detector chosen in an earlier test would come back here, because the
     * factory does not probe again once initialized is true.
     */
    @Before
    public void freshProcess() {
        // The factory keeps its results in statics for the life of the process.
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "initialized", false);
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "detector", null);
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "fallbackDetector", null);
        // appContext is a static as well, so it is cleared to hold nothing from an earlier test's
        // application.
        TelephonyUtils.appContext = null;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void dropAddedServices() {
        // ShadowServiceManager keeps its services in a static map, so the three names the
        // multipart test adds would otherwise stay for later tests. Removing a name that was never
        // added does nothing.
        ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices")
                .keySet().removeAll(Arrays.asList("phone2", "isms", "ism2"));
    }

    /**
     * commit() writes synchronously, so the factory reads true on its very next call.
     */
    private void enableDualSim() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_enable_dual_sim", true).commit();
    }

    @Test
    public void preferenceOffLeavesEveryCallerOnTheSingleSimPath() {
        assertFalse(SimDetectorFactory.isDualSimEnabled(context));
        // A null detector with no fallback is what sends callers down the single-SIM path.
        assertNull(SimDetectorFactory.getDetector(context));
        assertFalse(SimDetectorFactory.hasFallbackDetector());
        // Nothing was probed, so turning the preference on still detects.
        enableDualSim();
        assertTrue(SimDetectorFactory.getDetector(context) instanceof SubIdSimProvider);
    }

    @Test
    public void preferenceOnPicksThePlatformAdapterForAnUnlistedBrandOncePerProcess() {
        enableDualSim();
        SimManager first = SimDetectorFactory.getDetector(context);
        assertTrue(first instanceof SubIdSimProvider);
        // Changing the brand after the first call must not change the pick: assertSame checks that
        // the very same cached instance comes back, not a new one of the same class.
        ShadowBuild.setBrand("samsung");
        assertSame(first, SimDetectorFactory.getDetector(context));
    }

    @Test
    public void multipartSendThroughTheModelFallbackReachesSmsManager() {
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setModel("SM-N9200");
        // The second SIM's phone service and both SMS services, as such a phone has them.
        ShadowServiceManager.addBinderService("phone2", ITelephony.class, new ITelephony.Default());
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default());
        ShadowServiceManager.addBinderService("ism2", ISms.class, new ISms.Default());
        enableDualSim();
        SimManager picked = SimDetectorFactory.getDetector(context);
        // With that brand, model and these services in place before the first call, the factory
        // returns the fallback detector itself.
        assertSame(SimDetectorFactory.getFallbackDetector(), picked);
        ArrayList<String> parts = new ArrayList<>(Arrays.asList("first half ", "second half"));

        picked.sendMultipartText(0, "5551234", null, parts, null, null);

        // The shadow records the last multipart send, so a matching address and part list show
        // that the call reached SmsManager.getDefault().
        assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(parts, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
    }

    @Test
    public void slotReadinessFollowsEachSlotsSimState() {
        enableDualSim();
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Slot 0 has no SIM and slot 1 has a ready one, so isSlotEnabled must follow each slot on
        // its own.
        shadowOf(phone).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(phone).setSimState(1, TelephonyManager.SIM_STATE_READY);
        SimManager sim = SimDetectorFactory.getDetector(context);
        assertFalse(sim.isSlotEnabled(0));
        assertTrue(sim.isSlotEnabled(1));
    }

    @Test
    public void messageStoreGetsTheSlotColumnAndOneBasedSlots() {
        enableDualSim();
        SimManager sim = SimDetectorFactory.getDetector(context);
        assertEquals("sim_id", sim.getSimIdColumn());
        // mapSlot turns zero-based slots into one-based ones (0 to 1, 1 to 2), while -1 passes
        // through as -1.
        assertEquals(1, sim.mapSlot(context, 0));
        assertEquals(2, sim.mapSlot(context, 1));
        assertEquals(-1, sim.mapSlot(context, -1));
    }
}
