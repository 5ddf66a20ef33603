package com.dorverix.util;

import android.widget.Toast;

final class ToastTask implements Runnable {
	final ConnectivityHelper helper;

	ToastTask(ConnectivityHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public final void run() {
		Toast.makeText(helper.context, 2131559043, Toast.LENGTH_LONG).show();
	}
}
