package com.dorverix.ui;

import android.content.DialogInterface;

final class AttachmentTypeClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    private final AttachmentType type;

    AttachmentTypeClickListener(ComposeMessageActivity activity,
            AttachmentType type) {
        this.activity = activity;
        this.type = type;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Maps each item index to a startAttachmentRequest code: IMAGE 0/1, VIDEO 2/3, SOUND 4/5. For
        // example, VIDEO with which 1 passes 3. Other indices or types pass nothing, but the
        // dialog is dismissed in every case.
        if (this.type == AttachmentType.IMAGE) {
            if (which == 0) {
                ComposeMessageActivity.startAttachmentRequest(this.activity, 0, false);
            } else if (which == 1) {
                ComposeMessageActivity.startAttachmentRequest(this.activity, 1, false);
            }
        } else if (this.type == AttachmentType.VIDEO) {
            if (which == 0) {
                ComposeMessageActivity.startAttachmentRequest(this.activity, 2, false);
            } else if (which == 1) {
                ComposeMessageActivity.startAttachmentRequest(this.activity, 3, false);
            }
        } else if (this.type == AttachmentType.SOUND) {
            if (which == 0) {
                ComposeMessageActivity.startAttachmentRequest(this.activity, 4, false);
            } else if (which == 1) {
                ComposeMessageActivity.startAttachmentRequest(this.activity, 5, false);
            }
        }
        dialog.dismiss();
    }
}
