package com.dorverix.ui;

/**
 * Posted by MessageItemActionHandler 200 ms after the compose dialog is shown; passes true and 0.
 */
final class DelayedScrollTask implements Runnable {
    DelayedScrollTask(MessageItemActionHandler handler) {
        this.handler = handler;

    }

    @Override
    public final void run() {
        ComposeMessageActivity.scrollMessageList(this.handler.activity, true, 0);
    }

    private final MessageItemActionHandler handler;
}
