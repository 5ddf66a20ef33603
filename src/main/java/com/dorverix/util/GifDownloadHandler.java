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
			switch (index) {
			case 1:
				// arg1 is the install result: 1 installed; otherwise the download is tried again
				// (up to the service's retry limit).
				if (message.arg1 != 1) {
					service.startDownload();
					break;
				}
				Toast.makeText(MmsApp.getInstance(),
						MmsApp.getInstance().getResources()
								.getString(R.string.gif_plugin_installed),
						Toast.LENGTH_LONG).show();
				// falls through: finishes like case 2

			case 2:
				// Stopped first: stopping takes the notification away, which then comes back
				// leading to the app.
				service.stopDownload();
				if (service.notificationBuilder != null) {
					Intent intent = new Intent(service, MainActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(
							service, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT | GifDownLoadIntentService.immutableFlag());
					service.notificationBuilder.setContentIntent(pendingIntent);
					service.notificationManager.notify(
							GifDownLoadIntentService.NOTIFY_DOWNLOAD_PROGRESS,
							service.buildNotification());
				}
				break;

			case 3:
				service.startDownload();
				break;
			default:
				break;
			}
			if (service.progressDialog != null) {
				service.progressDialog.hide();
			}
		}
	}
}
