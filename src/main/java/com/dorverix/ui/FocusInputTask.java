package com.dorverix.ui;

final class FocusInputTask implements Runnable {
    final ComposeMessageActivity activity;

    FocusInputTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    /**
     * Moves focus to the message body only with exactly one recipient; zero or several leave focus
     * where it is.
     */
    public final void run() {
        if (activity.recipientsEditor.getRecipientCount() != 1) {
            return;
        }

        // Leave the focus alone while the input method runs in fullscreen mode.
        if (activity.inputMethodManager == null || !activity.inputMethodManager.isFullscreenMode()) {
            activity.messageEditor.requestFocus();
        }
    }
}
