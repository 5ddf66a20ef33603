/*
 * Reports a failure of a named service. The service name comes from the resId string, and
 * errorCode picks the title and message. The result is shown as a dialog through
 * MessageSender.showErrorDialog or, for -1, as a short toast.
 */
package com.dorverix.ui;

import android.content.res.Resources;
import android.widget.Toast;

import com.dorverix.R;

final class ErrorDisplayTask implements Runnable {
    final ComposeMessageActivity activity;

    private final int errorCode;
    private final int resId;

    ErrorDisplayTask(ComposeMessageActivity activity, int id, int error) {
        this.activity = activity;
        this.resId = id;
        this.errorCode = error;
    }

    public void run() {
        Resources res = activity.getResources();
        String serviceName = res.getString(this.resId);

        String title;
        String message;
        // -4 and -2 share the initialize texts and -3 uses the sending texts; each inserts
        // serviceName. -1 returns after its toast, so no dialog opens. Any other code, such as 0,
        // throws IllegalArgumentException.
        switch (errorCode) {
            case -4:
            case -2:
                title = res.getString(R.string.error_initialize, serviceName);
                message = res.getString(R.string.error_initialize_message, serviceName);
                break;
            case -3:
                title = res.getString(R.string.error_sending_title, serviceName);
                message = res.getString(R.string.error_sending_message, serviceName);
                break;
            case -1:
                String msgUnknown = res.getString(R.string.error_unknown, serviceName);
                Toast.makeText(activity, msgUnknown, Toast.LENGTH_SHORT).show();
                return;
            default:
                throw new IllegalArgumentException("unknown error " + errorCode);
        }

        MessageSender.showErrorDialog(activity, title, message);
    }
}
