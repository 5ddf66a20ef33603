/*
 * Opens the main screen, asks the app lock to show its lock screen, then finishes itself at once.
 */
package com.dorverix.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorverix.util.AppLockManager;

public class LauncherActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.start(this);
		AppLockManager.showLockScreen(this);
		finish();
	}
}
