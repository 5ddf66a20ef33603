/*
 * Shows the mms_download_unavailable toast in the helper's context; like any toast, it must run on
 * a thread that has a looper.
 */
package com.dorverix.util;

import android.widget.Toast;

import com.dorverix.R;

final class ToastTask implements Runnable {
	final ConnectivityHelper helper;

	ToastTask(ConnectivityHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public final void run() {
		Toast.makeText(helper.context, R.string.mms_download_unavailable, Toast.LENGTH_LONG).show();
	}
}
