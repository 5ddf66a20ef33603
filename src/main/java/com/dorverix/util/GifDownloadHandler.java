/*
 * Turns messages posted to the download service's handler into actions on that service: retrying
 * the download, or finishing it with a notification that opens MainActivity. In either case it
 * then hides the install dialog.
 */
package com.dorverix.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.ui.MainActivity;

final class GifDownloadHandler extends Handler {
	final GifDownLoadIntentService service;

	GifDownloadHandler(GifDownLoadIntentService service) {
		super();
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		if (service != null) {
			int index = message.what;
			byWhat: switch (index) {
			case 1:
				int i = message.arg1;
				// For what 1, an arg1 of 1 shows the no-network toast before running case 2's
				// finishing steps; any other arg1 retries instead.
				switch (i) {
				case 1:
					Toast.makeText(MmsApp.getInstance(),
							MmsApp.getInstance().getResources()
									.getString(R.string.network_not_available),
							Toast.LENGTH_LONG).show();
					break;
				default:
					// Another try: finishing like case 2 would stop the download just started.
					service.startDownload();
					break byWhat;
				}
				// falls through: finishes like case 2

			case 2:
				if (service.notificationBuilder != null) {
					Intent intent = new Intent(service, MainActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(
							service, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | GifDownLoadIntentService.immutableFlag());
					service.notificationBuilder.setContentIntent(pendingIntent);
					// Not null-checked because startDownload sets notificationManager before the
					// builder, so a non-null builder means the manager exists.
					service.notificationManager.notify(
							GifDownLoadIntentService.NOTIFY_DOWNLOAD_PROGRESS,
							service.buildNotification());
				}
				service.stopDownload();
				break;

			case 3:
				// A plain retry; startDownload itself shows the failure notification once the
				// attempts are used up.
				service.startDownload();
				break;
			default:
				break;
			}
			// Runs after every message, including unknown what values, so the install dialog is
			// hidden whatever happened.
			if (service.progressDialog != null) {
				service.progressDialog.hide();
			}
		}
	}
}
