/*
 * Shows a long toast with the download-failed text that ConnectivityHelper builds from a message
 * uri and code.
 */
package com.dorverix.util;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

final class MessageToastTask implements Runnable {
	final ConnectivityHelper helper;

	private final int code;

	private final Uri uri;

	MessageToastTask(ConnectivityHelper helper, Uri uri, int code) {
		super();
		this.helper = helper;
		this.uri = uri;
		this.code = code;
	}

	@Override
	public final void run() {
		try {
			// If building the text throws MmsException, the exception is logged under "Mms" and no
			// toast appears.
			Toast.makeText(helper.context,
					ConnectivityHelper.downloadFailedText(helper, uri, code),
					Toast.LENGTH_LONG).show();
		} catch (com.google.android.mms.MmsException e) {
			Log.e("Mms", e.getMessage(), e);
		}
	}
}
