/*
 * Refills the editor from the activity, updates the send button, then restores the subject editor
 * from the activity's current subject visibility.
 */
package com.dorverix.ui;

final class ComposeReloadTask implements Runnable {
    final ComposeMessageActivity activity;

    ComposeReloadTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.populateEditor();
        this.activity.updateSendButtonState();
        ComposeMessageActivity.restoreSubjectEditor(activity, this.activity.isSubjectVisible());
    }
}
