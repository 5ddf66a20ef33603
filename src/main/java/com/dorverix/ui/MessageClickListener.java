/*
 * Turns a click into a message with a fixed what code, sent to the editor's handler, so the work
 * runs when that handler's looper takes it rather than inside onClick.
 */
package com.dorverix.ui;

import android.os.Message;
import android.view.View;

final class MessageClickListener implements View.OnClickListener {
    final AttachmentEditor editor;
    private int messageWhat;

    public MessageClickListener(AttachmentEditor editor, int msgWhat) {
        this.editor = editor;
        this.messageWhat = msgWhat;
    }

    public final void onClick(View view) {
        Message.obtain(this.editor.handler, this.messageWhat).sendToTarget();
    }
}
