/*
 * Attaches a number-formatting watcher for the app's country iso to a TextView, building the
 * watcher on the thread pool through PhoneFormatTask.
 */
package com.dorverix.util;

import android.os.AsyncTask;
import android.widget.TextView;

import com.dorverix.MmsApp;

public final class PhoneFormatHelper {
    public static final void attachPhoneFormatter(TextView textView) {
        new PhoneFormatTask(MmsApp.getInstance().getCountryIso(), textView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }
}
