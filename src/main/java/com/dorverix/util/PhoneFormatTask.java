/*
 * Builds a PhoneNumberFormattingTextWatcher off the main thread and adds it to the view in
 * onPostExecute. The field number holds the country code that the watcher is created with. The
 * watcher is not attached if the task was cancelled in the meantime.
 */
package com.dorverix.util;

import android.os.AsyncTask;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.TextView;

final class PhoneFormatTask extends AsyncTask {
    private final String number;
    private final TextView view;

    @Override
    protected final Object doInBackground(Object... params) {
        return new PhoneNumberFormattingTextWatcher(this.number);
    }

    @Override
    protected final void onPostExecute(Object result) {
        PhoneNumberFormattingTextWatcher phoneNumberFormattingTextWatcher = (PhoneNumberFormattingTextWatcher) result;
        if (phoneNumberFormattingTextWatcher != null && !isCancelled()) {
            this.view.addTextChangedListener(phoneNumberFormattingTextWatcher);
        }
    }

    public PhoneFormatTask(String number, TextView view) {
        this.number = number;
        this.view = view;
    }
}
