package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.Conversation;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.provider.PhoneProviders;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ComposeDualSimTest {
    private Application app;

    @Before
    public void setUp() {
        // The factory keeps its detector in statics for the life of the process.
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "initialized", false);
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "detector", null);
        PhoneProviders.install();
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        app = RuntimeEnvironment.getApplication();
        Conversation.invalidateCache();
        AddressLookup.getInstance(0).load();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "initialized", false);
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "detector", null);
    }

    @Test
    public void withDualSimOnTheSimButtonsAreNamedAndTheSecondSendsThroughSlotTwo() throws Exception {
        ComposeMessageActivity activity = composeWithTwoSims();

        assertEquals(View.GONE, activity.findViewById(R.id.send_button_sms).getVisibility());
        assertEquals("SIM1", ((TextView) activity.findViewById(R.id.simslot_label_0)).getText().toString());
        assertEquals("Travel", ((TextView) activity.findViewById(R.id.simslot_label_1)).getText().toString());
        activity.findViewById(R.id.button_simslot_1).performLongClick();
        assertEquals("Travel", ShadowToast.getTextOfLatestToast());

        activity.messageEditor.setText("via the second");
        activity.findViewById(R.id.button_simslot_1).performClick();
        ShadowSmsManager second = shadowOf(SmsManager.getSmsManagerForSubscriptionId(2));
        for (int i = 0; i < 100 && second.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(second.getLastSentMultipartTextMessageParams());
        assertEquals(Arrays.asList("via the second"), second.getLastSentMultipartTextMessageParams().getParts());
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void aRealLongPressOnASimButtonOnlyShowsItsNameAndSendsNothing() throws Exception {
        ComposeMessageActivity activity = composeWithTwoSims();
        activity.messageEditor.setText("not yet");
        View button = activity.findViewById(R.id.button_simslot_1);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Travel", ShadowToast.getTextOfLatestToast());
        assertEquals("not yet", activity.messageEditor.getText().toString());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentMultipartTextMessageParams());
    }

    private ComposeMessageActivity composeWithTwoSims() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_dual_sim", true)
                .putString("pref_sim_name_1", "Travel").commit();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550100")), 0);
        return Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
    }
}
