/*
 * Drives the floating avatar bubble through one cycle: two incoming messages, minimising the
 * pop-up into the bubble, dragging it, tapping it to reopen, and answering one message. The bubble
 * is the app's shared instance from MmsApp.getAvatar, and tearDown clears both static references
 * so the next test builds a new one. Touches are built with MotionEvent.obtain and dispatched
 * straight to views. Looper time is advanced with idleFor so that delayed work, such as long-press
 * detection and minimising, gets to run.
 */
package com.dorverix.smspopup.ui.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.provider.PhoneProviders;
import com.dorverix.smspopup.ui.SmsPopupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AvatarViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Both are static and outlive the test.
        ReflectionHelpers.setStaticField(MmsApp.class, "avatar", null);
        AvatarView.shared = null;
    }

    /**
     * Builds an intent with only the sender and body extras, in the form showIntent takes here.
     */
    private static Intent message(String from, String body) {
        return new Intent().putExtra("com.dorverix.smspopup.EXTRAS_FROM_ADDRESS", from)
                .putExtra("com.dorverix.smspopup.EXTRAS_MESSAGE_BODY", body);
    }

    /** Waits for the bubble's photo load, which opens the pop-up; the intent it started. */
    private Intent opened() throws Exception {
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time and event time are both now, with no meta state; x and y are in the view's
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void theMinimisedPopupBecomesABubbleThatCountsDragsAndReopens() throws Exception {
        PhoneProviders.install();
        // Overlay permission is granted so that the bubble is allowed to show.
        ShadowSettings.setCanDrawOverlays(true);
        AvatarView bubble = (AvatarView) MmsApp.getAvatar();
        bubble.showIntent(message("5550100", "One"));
        // The pop-up started for the first message is not built; the one started after the second
        // message is.
        opened();
        bubble.showIntent(message("5550101", "Two"));
        SmsPopupActivity popup = Robolectric.buildActivity(SmsPopupActivity.class, opened()).setup().get();
        View minimise = popup.findViewById(R.id.popup_minimise);
        touch(minimise, MotionEvent.ACTION_DOWN, 1, 1);
        touch(minimise, MotionEvent.ACTION_UP, 1, 1);
        // A second of looper time lets minimising finish; the count of 2 covers both pending
        // messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bubble.isShowing());
        assertEquals("2", bubble.countText.getText().toString());

        // A long press starts the drag; where the finger lifts is kept.
        touch(bubble.avatarImage, MotionEvent.ACTION_DOWN, 40, 40);
        // The 600 ms hold is meant to outlast the long-press delay, so the following move drags
        // the bubble.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(bubble.avatarImage, MotionEvent.ACTION_MOVE, 150, 250);
        touch(bubble.avatarImage, MotionEvent.ACTION_UP, 150, 250);
        // The bubble is centred under the finger. With a width of 100, for example, x is 150 − 50
        // = 100.
        assertEquals(150 - bubble.width / 2, bubble.layoutParams.x);
        // The dropped position is kept in the default preferences under these two keys.
        assertEquals(bubble.layoutParams.y, PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_AVATAR_POSITION_Y", 0));
        assertEquals(bubble.layoutParams.x, PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_AVATAR_POSITION_X", 0));

        // A tap opens the pop-up with both messages.
        touch(bubble.avatarImage, MotionEvent.ACTION_DOWN, 150, 250);
        // A tap without a hold reopens the pop-up with both messages and the avatar-mode flag, and
        // hides the bubble.
        touch(bubble.avatarImage, MotionEvent.ACTION_UP, 150, 250);
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(2, reopened.getParcelableArrayListExtra("sms_data_bundle").size());
        assertTrue(reopened.getBooleanExtra("EXTRA_AVATAR_MODE", false));
        assertFalse(bubble.isShowing());

        // One answered from the pop-up: minimised again, the bubble counts the one left.
        popup = Robolectric.buildActivity(SmsPopupActivity.class, reopened).setup().get();
        // Waits, with the same 50 × 20 ms bound, until the reopened pop-up has hidden its progress
        // bar.
        for (int i = 0; i < 50 && popup.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        EditText reply = (EditText) popup.findViewById(R.id.popup_reply);
        reply.setText("Ok");
        popup.findViewById(R.id.popup_send).performClick();
        minimise = popup.findViewById(R.id.popup_minimise);
        touch(minimise, MotionEvent.ACTION_DOWN, 1, 1);
        touch(minimise, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one reply and minimising again, the bubble counts the one message left.
        assertEquals("1", bubble.countText.getText().toString());
    }
}
