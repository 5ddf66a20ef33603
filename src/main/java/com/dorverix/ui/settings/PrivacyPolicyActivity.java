/*
 * Shows the privacy policy from a fixed layout and holds no state or logic of its own.
 */
package com.dorverix.ui.settings;

import android.app.Activity;
import android.os.Bundle;

import com.dorverix.R;

/**
 * The privacy policy, shown as plain text.
 */
public class PrivacyPolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
    }
}
