/*
 * Copies an MMS into the drafts store as a new SendReq that has a forward-prefixed subject and the
 * original PDU body. It then records the new uri in attachmentUri and its thread id in pendingId,
 * which ForwardMessageTask reads. A message whose transport is not "mms" is left alone.
 */
package com.dorverix.ui;

import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.MmsDrafts;
import com.dorverix.R;
import com.dorverix.mms.PduPersister;
import com.dorverix.transaction.MessagingNotification;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.SendReq;

final class MmsCopyTask implements Runnable {
    final ComposeMessageActivity activity;
    private final MessageInfo message;

    MmsCopyTask(ComposeMessageActivity activity, MessageInfo messageEntry) {
        this.activity = activity;
        this.message = messageEntry;
    }

    public final void run() {
        if (message.transport.equals("mms")) {
            SendReq dest = new SendReq();
            String subject = activity.getString(R.string.forward_prefix);

            if (message.subject != null) {
                subject += message.subject;
            }
            dest.setSubject(new EncodedStringValue(subject));
            dest.setBody(message.payload.getPduBody());

            // Cleared first so a failed persist leaves it null, which makes MessageAttachmentTask
            // and SlideshowEditLauncher skip their work; pendingId then keeps its earlier value.
            activity.attachmentUri = null;

            try {
                PduPersister persister = PduPersister.getPduPersister(activity.dbSource);

                activity.attachmentUri = persister.persistPdu(dest, MmsDrafts.CONTENT_URI);
                activity.pendingId = MessagingNotification.getThreadId(activity, activity.attachmentUri);
            } catch (MmsException ex) {
                Log.e("Mms", "Failed to copy message: " + message.address);
                Toast.makeText(activity, R.string.copy_mms_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
