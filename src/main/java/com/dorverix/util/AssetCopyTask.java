/*
 * Copies one file from the app's assets to a path on disk, in 1444-byte chunks, on whatever thread
 * runs it.
 */
package com.dorverix.util;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class AssetCopyTask implements Runnable {

	private final Context context;

	private final String assetName;

	private final String destPath;

	AssetCopyTask(Context context, String assetName, String destPath) {
		this.context = context;
		this.assetName = assetName;
		this.destPath = destPath;
	}

	@Override
	public final void run() {
		InputStream inputstream = null;
		FileOutputStream stream = null;
		try {
			// Any failure, such as a missing asset or a path that cannot be written, is logged
			// with its stack trace and ends the copy; bytes already written stay at destPath.
			inputstream = context.getAssets().open(assetName);
			stream = new FileOutputStream(destPath);
			byte buffer[] = new byte[1444];
			do {
				int i = inputstream.read(buffer);
				if (i != -1) {
					stream.write(buffer, 0, i);
				} else {
					// At end of stream both streams are closed before returning, and the finally
					// block then closes them again quietly.
					stream.close();
					inputstream.close();
					return;
				}
			} while (true);
		} catch (Exception exception) {
			Log.e("jd", "复制单个文件操作出错");
			exception.printStackTrace();
		} finally {
			closeQuietly(stream);
			closeQuietly(inputstream);
		}
	}

	/**
	 * Skips null and drops an IOException on close, so closing never hides how the copy itself
	 * ended.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}
