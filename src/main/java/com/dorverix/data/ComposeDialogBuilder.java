package com.dorverix.data;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dorverix.R;
import com.dorverix.ui.ComposeMessageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The resend dialog of the compose screen: it shows what is about to be sent again (to whom, the
 * text, and whether an attachment goes with it) and the button that sends it.
 */
public final class ComposeDialogBuilder {
    private final ComposeMessageActivity activity;
    private CharSequence text;
    private boolean draft;
    private int source;
    private List recipients = new ArrayList();
    private Object content;

    private ComposeDialogBuilder(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public static ComposeDialogBuilder obtain(ComposeMessageActivity activity) {
        return new ComposeDialogBuilder(activity);
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    /** A draft is sent for the first time; otherwise it is sent again. */
    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    /** The store the message is in: 0 the phone's, 1 the private box. */
    public void setSource(int source) {
        this.source = source;
    }

    /** The recipients' numbers. */
    public void setRecipients(List recipients) {
        this.recipients = recipients == null ? new ArrayList() : recipients;
    }

    /** The attachment that goes with the text (none for a text message). */
    public void setContent(Object content) {
        this.content = content;
    }

    /**
     * Shows the dialog; which is the button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL)
     * that listener answers, the other one cancels.
     */
    public AlertDialog show(int which, DialogInterface.OnClickListener listener, ComposeMessageActivity owner) {
        StringBuilder message = new StringBuilder();
        List<String> names = new ArrayList<String>();
        for (Object number : recipients) {
            names.add(Contact.get(String.valueOf(number), false).getName());
        }
        message.append(owner.getString(R.string.resend_to, TextUtils.join(", ", names)));
        if (!TextUtils.isEmpty(text)) {
            message.append("\n\n").append(text);
        }
        if (content != null) {
            message.append("\n\n").append(owner.getString(R.string.resend_with_attachment));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(owner)
                .setTitle(draft ? R.string.send_confirm_title : R.string.resend_confirm_title)
                .setMessage(message);
        int send = R.string.resend_history_message_resend;
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            builder.setNegativeButton(send, listener).setPositiveButton(android.R.string.cancel, null);
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            builder.setNeutralButton(send, listener).setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(send, listener).setNegativeButton(android.R.string.cancel, null);
        }
        return builder.show();
    }
}
