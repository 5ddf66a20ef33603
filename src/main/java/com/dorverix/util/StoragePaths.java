/*
 * Builds paths under the KKSMS folder on external storage, and starts the background copy of the
 * telephony database into the app's files.
 */
package com.dorverix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StoragePaths {
	
	public static void copyDatabaseIfMissing(Context context) {
		String dbPath = context.getFilesDir() + "/telephony_new.db";
		// Only the file's existence is checked, and the copy runs on other threads, so the file
		// may still be missing when this method returns.
		if (!new File(dbPath).exists()) {
			new Thread(new DbCopyTask(context, dbPath)).start();
		}
	}
	
	public static String getKksmsDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/KKSMS/";
	}

	public static File getWallpaperDirectory() {
		File file = new File(getKksmsDirectory() + ".Wallpapers/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
}
