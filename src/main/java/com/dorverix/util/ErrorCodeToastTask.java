/*
 * Shows a long toast in the helper's context, using errorCode as the id of the string resource.
 */
package com.dorverix.util;

import android.util.Log;
import android.widget.Toast;

final class ErrorCodeToastTask implements Runnable {
	final ConnectivityHelper helper;

	private final int errorCode;

	ErrorCodeToastTask(ConnectivityHelper helper, int errorCode) {
		super();
		this.helper = helper;
		this.errorCode = errorCode;
	}

	@Override
	public final void run() {
		try {
			// errorCode goes to the resource-id form of makeText, so an unknown id throws, and
			// that exception is only logged.
			Toast.makeText(helper.context, errorCode, Toast.LENGTH_LONG).show();
		} catch (Exception exception) {
			Log.e("Mms", "Caught an exception in showErrorCodeToast");
		}
	}
}
