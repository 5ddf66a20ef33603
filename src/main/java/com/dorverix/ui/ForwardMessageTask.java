/*
 * Opens ForwardMessageActivity with a compose intent for a new recipient. For SMS it carries the
 * message text; for MMS it carries the activity's attachmentUri and a prefixed subject. It reads
 * the attachmentUri and pendingId that MmsCopyTask writes when it copies an MMS into drafts.
 */
package com.dorverix.ui;

import android.content.Intent;

import com.dorverix.R;

final class ForwardMessageTask implements Runnable {
    private final MessageInfo message;
    final ComposeMessageActivity activity;

    ForwardMessageTask(ComposeMessageActivity activity, MessageInfo messageEntry) {
        this.activity = activity;
        this.message = messageEntry;
    }

    public final void run() {
        // Forward the message to a new recipient through ForwardMessageActivity.
        // The message could be SMS or MMS.
        Intent intent = ComposeMessageActivity.createComposeIntent(activity, 0L, activity.dbSource);
        intent.putExtra("exit_on_sent", true);
        intent.putExtra("forwarded_message", true);
        // The thread id is added only when positive; 0 or a negative value leaves it out.
        if (activity.pendingId > 0) {
            intent.putExtra("thread_id", activity.pendingId);
        }

        // Any transport other than exactly "sms" takes the MMS branch, and a null transport throws
        // NullPointerException.
        if (message.transport.equals("sms")) {
            intent.putExtra("sms_body", message.body);
        } else {
            // This uri comes from the activity, not from message, so it has to point at the
            // message being forwarded already.
            intent.putExtra("msg_uri", activity.attachmentUri);

            String prefix = activity.getString(R.string.forward_prefix);
            String subject = prefix;

            // A null subject leaves just the forward prefix.
            if (message.subject != null) {
                subject += message.subject;
            }

            intent.putExtra("subject", subject);
        }
        intent.setClassName(activity, "com.dorverix.ui.ForwardMessageActivity");
        activity.startActivity(intent);
    }
}
