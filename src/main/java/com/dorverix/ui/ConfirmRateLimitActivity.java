package com.dorverix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.dorverix.R;
import com.dorverix.util.RateLimitPrompt;

/**
 * The question of RateLimitPrompt: may the app go on sending past the sending rate limit? Allow
 * and Deny answer it; Back, or no answer within TIMEOUT_MILLIS, is a deny. The answer goes out once,
 * as the app's own RATE_LIMIT_CONFIRMED broadcast.
 */
public class ConfirmRateLimitActivity extends Activity {
    static final long TIMEOUT_MILLIS = 40000;

    private final Handler handler = new Handler();
    private final RejectRunnable timeout = new RejectRunnable(this);
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_rate_limit);
        setTitle(R.string.rate_limit_title);
        ((TextView) findViewById(R.id.rate_limit_message)).setText(R.string.rate_limit_message);
        findViewById(R.id.rate_limit_accept).setOnClickListener(new AcceptClickListener(this));
        findViewById(R.id.rate_limit_reject).setOnClickListener(new RejectClickListener(this));
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        super.onDestroy();
    }

    /** Sends the answer (once) and closes. */
    void answer(boolean allow) {
        if (answered) {
            return;
        }
        answered = true;
        handler.removeCallbacks(timeout);
        sendBroadcast(new Intent(RateLimitPrompt.ACTION_CONFIRMED).setPackage(getPackageName())
                .putExtra(RateLimitPrompt.EXTRA_ANSWER, allow));
        finish();
    }
}
