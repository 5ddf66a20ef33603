package com.dorverix.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorverix.ui.settings.MessagingPreferenceActivity;
import com.dorverix.util.AppLockManager;

/**
 * Acts as its own DialogInterface, so cancel and dismiss close the activity.
 */
public class WarnOfStorageLimitsActivity extends Activity implements DialogInterface, DialogInterface.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLockManager.onActivityResumed(this);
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
        // Only the positive button opens messaging settings. Every button then dismisses the
        // dialog and finishes.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(this, MessagingPreferenceActivity.class);
            startActivity(intent);
        }
        dialog.dismiss();
        finish();
    }

    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void dismiss() {
        // Avoids calling finish again once the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }
}
