package com.dorverix.security;

/**
 * Clears the drawn pattern; posted with a delay after a refused pattern.
 */
final class ResetRunnable implements Runnable {
    private final LockPatternActivity activity;

    ResetRunnable(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.lockPatternView.clearPattern();
    }
}
