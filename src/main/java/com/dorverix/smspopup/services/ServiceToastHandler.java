/*
 * Shows toasts on behalf of SmsReceiverService. The service posts a message whose what code picks
 * the text, and this handler shows that text with the service as the context.
 */
package com.dorverix.smspopup.services;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorverix.R;

/**
 * A Handler built with no Looper argument binds to the thread that creates it. Here that is the
 * thread constructing SmsReceiverService, which is where the toasts appear.
 */
final class ServiceToastHandler extends Handler {

    final SmsReceiverService service;

    ServiceToastHandler(SmsReceiverService receiverService) {
        service = receiverService;
    }

    @Override
    public final void handleMessage(final Message message) {
        if (message == null)
            return;

        // Codes 0 to 2 show fixed strings; 0 uses the short duration. Any other code shows
        // nothing.
        switch (message.what) {
            case 0: {
                Toast.makeText(service, service.getString(R.string.toast_delivered),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 1: {
                Toast.makeText(service, service.getString(R.string.toast_message_pending),
                        Toast.LENGTH_LONG).show();
                break;
            }
            case 2: {
                Toast.makeText(service, service.getString(R.string.toast_message_not_sent),
                        Toast.LENGTH_LONG).show();
                break;
            }
            // Code 3 shows the text of message.obj, so senders of this code must attach an object.
            case 3: {
                Toast.makeText(service, message.obj.toString(),
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
