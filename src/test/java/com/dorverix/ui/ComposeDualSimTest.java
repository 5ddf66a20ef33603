/*
 * Exercises dual-SIM sending in ComposeMessageActivity. setUp and tearDown reset
 * SimDetectorFactory's static fields by reflection, and tearDown also removes the binder services
 * a test registered, so each test detects SIMs afresh. compose() turns dual SIM on, names SIM 2
 * Travel, marks both slots ready and opens a thread; composeWithTwoSims() first registers
 * subscriptions 1 and 2 in slots 0 and 1. The tests check the button labels, the name toast on a
 * long press, a send through subscription 2's SmsManager, and a slot-two send on a phone that
 * lists no subscriptions.
 */
package com.dorverix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.dorverix.R;
import com.dorverix.data.AddressLookup;
import com.dorverix.data.Conversation;
import com.dorverix.dualsim.SimDetectorFactory;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.services.SmsReceiverService;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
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
        // Subscription 1 is the default SMS subscription; the first test checks that the second
        // button's send still does not use it.
        ShadowSmsManager.setDefaultSmsSubscriptionId(1);
        app = RuntimeEnvironment.getApplication();
        Conversation.invalidateCache();
        AddressLookup.getInstance(0).load();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "initialized", false);
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "detector", null);
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "fallbackDetector", null);
        // ShadowServiceManager keeps its binder map in a static field; removing the three names
        // registered by the third test stops them from reaching later tests.
        ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices")
                .keySet().removeAll(Arrays.asList("phone2", "isms", "ism2"));
    }

    @Test
    public void withDualSimOnTheSimButtonsAreNamedAndTheSecondSendsThroughSlotTwo() throws Exception {
        ComposeMessageActivity activity = composeWithTwoSims();

        // With dual SIM on, the single send button is hidden. Slot 0 has no saved name and shows
        // SIM1, while slot 1 shows the name saved as pref_sim_name_1.
        assertEquals(View.GONE, activity.findViewById(R.id.send_button_sms).getVisibility());
        assertEquals("SIM1", ((TextView) activity.findViewById(R.id.simslot_label_0)).getText().toString());
        assertEquals("Travel", ((TextView) activity.findViewById(R.id.simslot_label_1)).getText().toString());
        // performLongClick only runs the long-click listener; the next test covers the same case
        // with real touch events.
        activity.findViewById(R.id.button_simslot_1).performLongClick();
        assertEquals("Travel", ShadowToast.getTextOfLatestToast());

        activity.messageEditor.setText("via the second");
        activity.findViewById(R.id.button_simslot_1).performClick();
        ShadowSmsManager second = shadowOf(SmsManager.getSmsManagerForSubscriptionId(2));
        // The send completes off the main thread, so this polls up to 100 times at 20 ms, about
        // two seconds, idling the looper each round.
        for (int i = 0; i < 100 && second.getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(second.getLastSentMultipartTextMessageParams());
        assertEquals(Arrays.asList("via the second"), second.getLastSentMultipartTextMessageParams().getParts());
        // Nothing went through subscription 1, the default.
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void aRealLongPressOnASimButtonOnlyShowsItsNameAndSendsNothing() throws Exception {
        ComposeMessageActivity activity = composeWithTwoSims();
        activity.messageEditor.setText("not yet");
        View button = activity.findViewById(R.id.button_simslot_1);
        // A DOWN, then idling the looper 200 ms past the long-press timeout so the pending
        // long-press callback fires, then an UP: a real long press without performLongClick.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Travel", ShadowToast.getTextOfLatestToast());
        assertEquals("not yet", activity.messageEditor.getText().toString());
        // Waits 200 ms and idles again, so any send started in the background would have had time
        // to reach subscription 2 before the null check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentMultipartTextMessageParams());
    }

    /** A Samsung phone lists no subscriptions, and its SmsManager has no per-SIM send: the SIM 2 send fails. */
    @Test
    public void aSecondSimSendThatThePhoneRefusesEndsAsNotSent() throws Exception {
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setModel("SM-G900");
        // The binder services phone2, isms and ism2 are registered with AIDL Default
        // implementations, whose methods return default values.
        ShadowServiceManager.addBinderService("phone2", ITelephony.class, new ITelephony.Default());
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default());
        ShadowServiceManager.addBinderService("ism2", ISms.class, new ISms.Default());
        // Unlike setUp, this also clears fallbackDetector, so the detector is chosen with this
        // brand and these services in place.
        ReflectionHelpers.setStaticField(SimDetectorFactory.class, "fallbackDetector", null);
        // Plain compose() with no subscriptions registered, so the phone lists none.
        ComposeMessageActivity activity = compose();
        activity.messageEditor.setText("from the road");
        activity.findViewById(R.id.button_simslot_1).performClick();

        Intent started = null;
        // Polls for about two seconds. Each round drains the started services and keeps the first
        // one whose action is MESSAGE_SENT, skipping the rest.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null && started == null; ) {
                if ("com.android.mms.transaction.MESSAGE_SENT".equals(next.getAction())) {
                    started = next;
                }
            }
        }
        assertNotNull(started);
        // Builds SmsReceiverService on that intent and starts it by hand with flags 0 and start id
        // 1.
        Robolectric.buildService(SmsReceiverService.class, started).create().startCommand(0, 1);
        int type = 0;
        // The service updates the row in the background, so the type column is read repeatedly,
        // for up to about two seconds, until it is 5.
        for (int i = 0; i < 100 && type != 5; i++) {
            Thread.sleep(20);
            Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"), new String[] {"type"},
                    "body = ?", new String[] {"from the road"}, null);
            assertTrue(cursor.moveToFirst());
            type = cursor.getInt(0);
            cursor.close();
        }
        assertEquals(5, type);
    }

    private ComposeMessageActivity composeWithTwoSims() {
        // Two active subscriptions, id 1 in slot 0 and id 2 in slot 1;
        // getSmsManagerForSubscriptionId(2) is therefore slot two's manager.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        return compose();
    }

    private ComposeMessageActivity compose() {
        // Dual SIM is turned on by preference, and only slot 1 gets a saved name, Travel.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_dual_sim", true)
                .putString("pref_sim_name_1", "Travel").commit();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimState(1, TelephonyManager.SIM_STATE_READY);
        // The recipient's thread is created first so that createComposeIntent has a thread to
        // open.
        long thread = Conversation.getOrCreateThreadId(app, new LinkedHashSet<String>(Arrays.asList("5550100")), 0);
        return Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createComposeIntent(app, thread, 0)).setup().get();
    }
}
