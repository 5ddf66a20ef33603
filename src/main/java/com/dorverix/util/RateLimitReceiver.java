/*
 * Receives the confirmation broadcast for a RateLimitPrompt and stores its answer on the prompt: 1
 * when the boolean extra "answer" is true, 2 otherwise, including when the extra is missing.
 * Broadcasts with other actions are ignored. Threads waiting for the answer must wait on this
 * receiver's monitor, since notifyAll is called on this receiver and not on the prompt.
 */
package com.dorverix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RateLimitReceiver extends BroadcastReceiver {
    final RateLimitPrompt owner;

    RateLimitReceiver(RateLimitPrompt rateLimitPrompt) {
        this.owner = rateLimitPrompt;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.dorverix.RATE_LIMIT_CONFIRMED".equals(intent.getAction())) {
            synchronized (this) {
                int answer;
                RateLimitPrompt rateLimitPrompt = this.owner;
                if (intent.getBooleanExtra("answer", false)) {
                    answer = 1;
                } else {
                    answer = 2;
                }
                rateLimitPrompt.answer = answer;
                notifyAll();
            }
        }
    }
}
