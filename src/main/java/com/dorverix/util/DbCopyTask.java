/*
 * Starts one more thread that copies the "telephony_new.db" asset to destPath, so run itself
 * returns at once.
 */
package com.dorverix.util;

import android.content.Context;

final class DbCopyTask implements Runnable {

	private final Context context;
	private final String destPath;

	DbCopyTask(Context context, String destPath) {
		this.context = context;
		this.destPath = destPath;
	}

	@Override
	public final void run() {
		new Thread(new AssetCopyTask(context, "telephony_new.db", destPath))
				.start();
	}
}
