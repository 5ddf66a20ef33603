/*
 * Checks the handshake between a sending thread and ConfirmRateLimitActivity through
 * RateLimitPrompt. Here show starts the screen, and awaitAnswer blocks until the screen answers or
 * its timeout passes. Accept gives true, while reject gives NO. An unanswered prompt must stay
 * NO_ANSWER after 39 seconds and become NO, with the screen finished, by 40.
 */
package com.dorverix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorverix.R;
import com.dorverix.ui.ConfirmRateLimitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class RateLimitPromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Shows the prompt and returns its screen, as the prompt started it. */
    private ConfirmRateLimitActivity show(RateLimitPrompt prompt) {
        // The screen is started from the application context, so its intent is taken from the
        // application's shadow and replayed to build it.
        prompt.show(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmRateLimitActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ConfirmRateLimitActivity.class, started).setup().get();
    }

    @Test
    public void allowWakesTheWaitingSenderWithYes() throws Exception {
        final RateLimitPrompt prompt = new RateLimitPrompt();
        ConfirmRateLimitActivity screen = show(prompt);
        final AtomicBoolean allowed = new AtomicBoolean();
        // The sender waits on its own thread because awaitAnswer blocks, and the click on the main
        // thread must wake it.
        Thread sender = new Thread() {
            @Override
            public void run() {
                allowed.set(prompt.awaitAnswer(10000));
            }
        };
        sender.start();
        screen.findViewById(R.id.rate_limit_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 10-second bound on join keeps the test from hanging if no wake comes; allowed then
        // stays false and the assertion fails.
        sender.join(10000);

        assertTrue(allowed.get());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void denyAndNoAnswerInTimeAreNo() {
        RateLimitPrompt prompt = new RateLimitPrompt();
        show(prompt).findViewById(R.id.rate_limit_reject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RateLimitPrompt.NO, prompt.answer);
        // With NO already stored, awaitAnswer(0) returns false without waiting.
        assertFalse(prompt.awaitAnswer(0));

        // The same prompt is shown again, and the next assertion expects its answer back at
        // NO_ANSWER even though it held NO before.
        ConfirmRateLimitActivity screen = show(prompt);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertEquals(RateLimitPrompt.NO_ANSWER, prompt.answer);
        // The timeout fires between 39 and 40 seconds of idle main-looper time, after which the
        // answer is NO and the screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RateLimitPrompt.NO, prompt.answer);
        assertTrue(screen.isFinishing());
        assertFalse(prompt.awaitAnswer(0));
    }
}
