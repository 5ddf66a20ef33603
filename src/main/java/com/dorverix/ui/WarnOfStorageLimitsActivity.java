/*
 * Built around one alert dialog shown from onCreate. Every answer or cancellation ends the
 * activity, and a positive answer first starts MessagingPreferenceActivity. AppLockManager is told
 * of creation, resume and destruction.
 */
package com.dorverix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorverix.R;
import com.dorverix.ui.settings.MessagingPreferenceActivity;
import com.dorverix.util.AppLockManager;

/**
 * Warns that message storage is full. Acts as its own DialogInterface, so cancel and dismiss close
 * the activity; its dialog's Settings button opens the messaging settings.
 */
public class WarnOfStorageLimitsActivity extends Activity implements DialogInterface, DialogInterface.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called from onCreate and paired with onActivityPaused in onDestroy.
        AppLockManager.onActivityResumed(this);
        // The activity listens to both buttons itself. The cancel listener calls this activity's
        // cancel, which finishes it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.storage_limits_title)
                .setMessage(R.string.storage_limits_message)
                .setPositiveButton(R.string.storage_limits_setting, this)
                .setNegativeButton(R.string.cancel, this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLockManager.onAppResumed(this);    
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLockManager.onActivityPaused(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        // Only BUTTON_POSITIVE opens settings. The negative button goes straight to dismiss and
        // finish.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(this, MessagingPreferenceActivity.class);
            startActivity(intent);
        }
        // This dismisses the dialog passed in, not this activity's own dismiss.
        dialog.dismiss();
        finish();
    }

    @Override
    public void cancel() {
        // Finishes unconditionally, unlike dismiss below.
        finish();
    }

    @Override
    public void dismiss() {
        // finish is skipped when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }
}
