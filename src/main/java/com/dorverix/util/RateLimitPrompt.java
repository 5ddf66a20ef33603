package com.dorverix.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dorverix.MmsApp;
import com.dorverix.ui.ConfirmRateLimitActivity;

/**
 * Asks the user whether the app may go on sending past the sending rate limit, and waits for the
 * answer: ConfirmRateLimitActivity broadcasts it (ACTION_CONFIRMED, boolean extra "answer"), and
 * RateLimitReceiver stores it here and wakes the waiting thread.
 */
public final class RateLimitPrompt {
    public static final String ACTION_CONFIRMED = "com.dorverix.RATE_LIMIT_CONFIRMED";
    public static final String EXTRA_ANSWER = "answer";

    static final int NO_ANSWER = 0;
    static final int YES = 1;
    static final int NO = 2;

    /** NO_ANSWER, YES or NO; written and read under the receiver's monitor. */
    int answer;
    private final RateLimitReceiver receiver = new RateLimitReceiver(this);
    private Context context;

    /** Starts listening for the answer and shows the question. */
    public void show(Context context) {
        synchronized (receiver) {
            answer = NO_ANSWER;
        }
        if (this.context == null) {
            this.context = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(ACTION_CONFIRMED);
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(receiver, filter, MmsApp.APP_BROADCAST_PERMISSION, null);
            }
        }
        this.context.startActivity(new Intent(this.context, ConfirmRateLimitActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Waits at most timeoutMillis for the answer, then stops listening. True only when the user
     * allowed sending; no answer in time counts as no. The answer is delivered on the main thread,
     * so only another thread may wait here while it is still to come.
     */
    public boolean awaitAnswer(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        int result;
        synchronized (receiver) {
            while (answer == NO_ANSWER) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    receiver.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            result = answer;
        }
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
        return result == YES;
    }

    /** show and awaitAnswer together, for a sending thread. */
    public boolean ask(Context context, long timeoutMillis) {
        show(context);
        return awaitAnswer(timeoutMillis);
    }
}
