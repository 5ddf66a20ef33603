package com.dorverix.ui;

import android.util.Log;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.transaction.MessagingNotification;

final class MmsCopyTask implements Runnable {
    final ComposeMessageActivity activity;
    private final MessageInfo message;

    MmsCopyTask(ComposeMessageActivity activity, MessageInfo messageEntry) {
        this.activity = activity;
        this.message = messageEntry;
    }

    public final void run() {
        // Only MMS entries are copied; any other transport leaves attachmentUri and pendingId
        // unchanged.
        if (message.transport.equals("mms")) {
            com.a.a.a.a.y dest = new com.a.a.a.a.y();
            // The subject is the forward prefix plus the original subject, or the prefix alone
            // when there is none.
            String subject = activity.getString(R.string.forward_prefix);

            if (message.subject != null) {
                subject += message.subject;
            }
            dest.b(new com.a.a.a.a.e(subject));
            dest.a(message.payload.getPduBody());

            // Cleared before persisting, so a failed copy leaves attachmentUri null instead of an
            // older URI.
            activity.attachmentUri = null;

            try {
                com.a.a.a.a.s persister = com.a.a.a.a.s.a(activity.dbSource);

                activity.attachmentUri = persister.a(dest, com.android.internal.telephony.o.a);
                activity.pendingId = MessagingNotification.getThreadId(activity, activity.attachmentUri);
            } catch (com.a.a.a.c ex) {
                Log.e("Mms", "Failed to copy message: " + message.address);
                Toast.makeText(activity, R.string.copy_mms_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
