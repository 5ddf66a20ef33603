/*
 * Downloads a GIF plugin archive into the KKSMS folder on external storage and then starts the
 * install step, showing a progress notification with a cancel action along the way. onCreate picks
 * the step: start a download, go straight to installing an archive that already exists, or stop.
 * startDownload makes at most three attempts per service instance through OkHttp, and
 * GifDownloadHandler acts on messages posted to this service's handler to retry or finish.
 * Installing reaches tryInstall either directly or through onServiceConnected. stopDownload tears
 * down the call, the notification, the receiver and the service together.
 */
package com.dorverix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.smspopup.util.ManageNotification;
import com.dorverix.ui.ComposeMessageActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

public class GifDownLoadIntentService extends Service implements
		ServiceConnection {

	/**
	 * Reset to 0 at the start of each attempt and passed to updateProgress.
	 */
	int progress;
	/**
	 * Set by onCreate and cleared by stopDownload; while it is true, onCreate does nothing more.
	 */
	public boolean downloading = false;
	public static final String ACTION_KKSMS_GIF_CANCEL = "ACTION_KKSMS_GIF_CANCEL";

	private static final String KKSMS_GIF_PLUGIN_FILE_NAME = "KKSMSGifPlugin.zip";

	NotificationCompat.Builder notificationBuilder;

	NotificationManagerCompat notificationManager;

	/**
	 * Raised once per attempt in startDownload; with maxRetries at 3, the fourth call shows the
	 * failure notification instead of downloading.
	 */
	private int retryCount;

	/**
	 * One id is shared by the progress, installing and failure notifications, so each one replaces
	 * the one before it.
	 */
	static final int NOTIFY_DOWNLOAD_PROGRESS = 85287217;

	/**
	 * These are the same values as the literal cases 1, 2 and 3 that GifDownloadHandler switches
	 * on.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_PAUSE = 2;
	private static final int MSG_RETRY = 3;

	RequestCall downloadCall;

	/**
	 * Set on the first startDownload and then kept; it names the same folder that getPluginZipPath
	 * uses.
	 */
	private String downloadDir;

	private static final int maxRetries = 3;
	
	private final String downloadUrl = "https://downloads.example/KKSMSGifPlugin.zip";
	/** Setting that replaces the download's "https://host:port" part, e.g. "http://127.0.0.1:8000". */
	public static final String PREF_PLUGIN_SERVER = "pref_gif_plugin_server";
	private static final String CHANNEL_ID = "gif_plugin";
	private final int timeoutSeconds = 10;

	/**
	 * Created while the service is being built, on the main thread, so its messages are handled on
	 * that thread.
	 */
	Handler handler = new GifDownloadHandler(this);

	/**
	 * Built once and reused; GifDownloadHandler hides it after each message.
	 */
	ProgressDialog progressDialog;

	// 断开连接
	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	// 建立连接
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// tryInstall checks the state again, so a connection that comes after installing, or with
		// no archive present, does nothing.
		tryInstall();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.traceDebug("onHandleIntent");
		if (!downloading) {
			downloading = true;
			if (!isPluginDownloaded()) {
				startDownload();
			} else {
				if (!isPluginInstalled()) {
					tryInstall();
				} else {
					stopSelf();
				}
			}
		}
	}

	/**
	 * Runs once per attempt, called from onCreate and from the handler's retries. The notification
	 * builder, the cancel action and the folder are set up only on the first call.
	 */
	final void startDownload() {
		if (notificationManager == null) {
			notificationManager = NotificationManagerCompat.from(this);
		}
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(this);
			notificationBuilder.setContentTitle(MmsApp.getInstance()
					.getResources().getString(R.string.downloading_gif));
			notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_weatherphoto);
			// The cancel broadcast is limited to this package, and the button is added only from
			// Jelly Bean on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Intent intent = new Intent();
				intent.setAction(ACTION_KKSMS_GIF_CANCEL);
				intent.setPackage(getPackageName());
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
				notificationBuilder.addAction(R.drawable.ic_notify_close,
						getApplicationContext().getString(R.string.cancel),
						pendingIntent);
			}
		}
		if (downloadDir == null) {
			downloadDir = StoragePaths.getKksmsDirectory() + ".gif_plugin/";
		}
		try {
			// From Android 13 on, the receiver needs the not-exported flag; before that, it is
			// guarded by the app's broadcast permission. Registration errors are ignored, and the
			// download goes on.
			if (Build.VERSION.SDK_INT >= 33) {
				getApplicationContext().registerReceiver(cancelReceiver,
						new IntentFilter(ACTION_KKSMS_GIF_CANCEL), Context.RECEIVER_NOT_EXPORTED);
			} else {
				getApplicationContext().registerReceiver(cancelReceiver,
						new IntentFilter(ACTION_KKSMS_GIF_CANCEL), MmsApp.APP_BROADCAST_PERMISSION, null);
			}
		} catch (Exception e) {
		}
		
		// A true result stops everything before any attempt is counted.
		if(MessageUtils.checkNetworkAndToast(this)){
			stopDownload();
			return ;
		}

		if (retryCount >= maxRetries) {
			showFailedNotification();
		} else {
			Toast.makeText(
					this,
					MmsApp.getInstance().getResources()
							.getString(R.string.downloading_gif),
					Toast.LENGTH_SHORT).show();
			retryCount++;
			progress = 0;
			updateProgress(progress);
			//delete the file if existed
			File deleteFile = new File(downloadDir + KKSMS_GIF_PLUGIN_FILE_NAME);
			if(deleteFile.exists()){
				deleteFile.delete();
			}
			
			// Kept in downloadCall so that stopDownload can cancel it.
			downloadCall = OkHttpUtils.get().url(pluginUrl()).build();
			downloadCall.execute(new DownloadCallback(this, downloadDir,
					KKSMS_GIF_PLUGIN_FILE_NAME));
		}
	}

	void updateProgress(int tmp) {
		if (notificationBuilder != null && notificationManager != null) {
			int progress = tmp;
			// An input of 100 is shown as "99%", while an input of 42 is shown as "42%".
			if (tmp == 100) {
				progress = 99;
			}
			String text = progress + "%";
			notificationBuilder.setContentText(text);
			notificationManager.notify(NOTIFY_DOWNLOAD_PROGRESS,
					buildNotification());
		}
	}

	/** The download address, with the setting's server in place of the code's when it is set. */
	private String pluginUrl() {
		String server = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_PLUGIN_SERVER, null);
		if (TextUtils.isEmpty(server)) {
			return downloadUrl;
		}
		return server + downloadUrl.substring(downloadUrl.indexOf('/', "https://".length()));
	}

	static int immutableFlag() {
		// Each PendingIntent built in these files ORs this flag in; it is 0 below API 23.
		return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
	}

	/** The builder's notification, on its own channel from Android 8 on. */
	Notification buildNotification() {
		// The support builder sets no channel here, so from API 26 the notification is rebuilt
		// through recoverBuilder with CHANNEL_ID, which posting requires on those versions.
		Notification notification = notificationBuilder.build();
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Runs for every notification; creating a channel whose id already exists does not add
			// a second channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.downloading_gif), NotificationManager.IMPORTANCE_LOW));
			notification = Notification.Builder.recoverBuilder(this, notification)
					.setChannelId(CHANNEL_ID).build();
		}
		return notification;
	}

	// installs right away if the plugin manager is connected, otherwise once it connects
	final void onDownloadComplete() {
		if (notificationBuilder != null) {
			notificationBuilder.setContentTitle(MmsApp.getInstance()
					.getResources().getString(R.string.gif_installing));
			if (notificationManager != null) {
				notificationManager.notify(NOTIFY_DOWNLOAD_PROGRESS,
						buildNotification());
			}
		}
		if (com.morgoo.droidplugin.d.l.e().d()) {
			tryInstall();
		} else {
			// The service passes itself as the ServiceConnection, which makes onServiceConnected
			// the later route into tryInstall.
			com.morgoo.droidplugin.d.l.e().a((ServiceConnection) this);
		}
	}

	final void tryInstall() {
		boolean isPluginDownloaded = isPluginDownloaded();
		boolean isPluginInstalled = isPluginInstalled();
		// Does nothing when the archive is missing or the package is already installed.
		if (!isPluginInstalled && isPluginDownloaded) {
			installPlugin(getPluginZipPath());
		}
	}

	// Stopped first: stopping takes the progress notification away, and the failure takes its place.
	final void showFailedNotification() {
		stopDownload();
		if (notificationBuilder != null && notificationManager != null) {
			notificationBuilder.setContentTitle(MmsApp.getInstance()
					.getResources().getString(R.string.download_gif_failed));
			// Tapping the notification starts this service again; once the stopped instance is
			// gone, a new one begins in onCreate with retryCount at zero.
			Intent retryDownloadIntent = new Intent(this,
					GifDownLoadIntentService.class);
			PendingIntent pendingIntent = PendingIntent.getService(this, 0,
					retryDownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());
			notificationBuilder.setContentIntent(pendingIntent);
			notificationManager.notify(NOTIFY_DOWNLOAD_PROGRESS,
					buildNotification());
		}
	}

	/**
	 * Uses plain startService, so if the service is already running, onCreate does not run again
	 * and no new download starts.
	 */
	public static void start2(Context context) {
		Intent intent_down_load = new Intent(context,
				GifDownLoadIntentService.class);
		context.startService(intent_down_load);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only ever started.
		return null;
	}

	public static boolean isPluginInstalled() {
		boolean isInstalled = false;
		try {
			// A RemoteException counts as not installed.
			isInstalled = com.morgoo.droidplugin.d.l.e().a("com.dorverix.gif", 0) != null;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isInstalled;
	}

	/**
	 * Must match downloadDir plus the file name used in startDownload, because both point at the
	 * same archive.
	 */
	private static String getPluginZipPath() {
		return StoragePaths.getKksmsDirectory() + ".gif_plugin/"
				+ KKSMS_GIF_PLUGIN_FILE_NAME;
	}

	private static boolean isPluginDownloaded() {
		final String path = getPluginZipPath();
		File file = new File(path);
		// Checks only that the file exists and can be read, not its size or content.
		return file != null && file.exists() && file.canRead();
	}

	private synchronized void installPlugin(String pk) {
		if (this == null) {
			return;
		}
		// An overlay window: only with the overlay permission granted (Android 6 on asks for it).
		if (ComposeMessageActivity.inForeground
				&& (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))) {
			// The dialog is built on the application context rather than an activity, so it needs
			// an overlay window type: TYPE_APPLICATION_OVERLAY from API 26 on, TYPE_SYSTEM_ALERT
			// before that.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(MmsApp.getInstance());
				progressDialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
						? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				progressDialog.setMessage(this
						.getString(R.string.gif_installing));
			}
			progressDialog.show();
		}
		// The dialog is shown on the calling thread, while the query runs on a new thread with the
		// archive path as pk.
		new Thread(new PluginQueryTask(this, pk)).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.traceDebug("GifDownLoadIntentService onDestroy");
	}

	/**
	 * All steps share one try block, and unregisterReceiver comes last because it throws when the
	 * receiver is not registered. The flag, the call, the notification and stopSelf are therefore
	 * handled first; anything thrown skips the remaining steps and is only printed.
	 */
	final void stopDownload() {
		try{
			downloading = false;
			if (downloadCall != null) {
				downloadCall.cancel();
				downloadCall = null;
			}
			ManageNotification.cancel(getApplicationContext(), NOTIFY_DOWNLOAD_PROGRESS);
			com.morgoo.droidplugin.d.l.e().b(this);
			stopSelf();
			getApplicationContext().unregisterReceiver(cancelReceiver);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	// when user click cancel, stop downloading and stop service
	private BroadcastReceiver cancelReceiver = new CancelReceiver(this);

}
