/*
 * Shows a one-question dialog asking whether to turn messaging notifications off, with both
 * answers going to one click listener and dismissal to a separate dismiss listener. When
 * notifications are already disabled it finishes at once with RESULT_OK and shows nothing. Both
 * paths through onCreate report to AppLockManager, as do onResume and onDestroy.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorverix.R;
import com.dorverix.ui.settings.MessagingPreferenceActivity;
import com.dorverix.util.AppLockManager;

public class MiniPreferenceActivity extends Activity {
    public static String MESSAGING_APP_NOTIFICATIONS_ACTION = "com.dorverix.intent.action.MESSAGING_APP_NOTIFICATIONS";

    /**
     * Both dialog buttons share this single listener instance.
     */
    private DialogInterface.OnClickListener clickListener = new MiniPreferenceClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With notifications disabled the result is RESULT_OK and finish() is requested. No
        // dialog is shown then.
        if (!MessagingPreferenceActivity.isNotificationEnabled(this)) {
            setResult(RESULT_OK);
            finish();
            // The lock manager is told even on this early exit, matching the call at the end of
            // onCreate.
            AppLockManager.onActivityResumed(this);
            return;
        }

        // The dialog is cancelable, so back dismisses it without any button; the dismiss listener
        // is attached to the dialog returned by show().
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.mini_pref_notifications_message))
                .setCancelable(true).setPositiveButton(R.string.mini_pref_turn_off, clickListener).setNegativeButton(R.string.mini_pref_keep_on,
                        clickListener).show().setOnDismissListener(
                        new MiniPreferenceDismissListener(this));

        AppLockManager.onActivityResumed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLockManager.onAppResumed((Context) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLockManager.onActivityPaused(this);
    }
}
