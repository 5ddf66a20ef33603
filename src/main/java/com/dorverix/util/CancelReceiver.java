/*
 * Stops the GIF download service's download on any broadcast it receives; the service registers it
 * for ACTION_KKSMS_GIF_CANCEL.
 */
package com.dorverix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CancelReceiver extends BroadcastReceiver {
	final GifDownLoadIntentService service;

	CancelReceiver(GifDownLoadIntentService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		service.stopDownload();
	}
}
