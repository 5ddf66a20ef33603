package com.dorverix.security;

import com.dorverix.R;

import java.util.List;

/**
 * Checking a pattern against the stored one of the lock type: a right one unlocks, a wrong one is
 * shown in red and cleared.
 */
final class ConfirmPatternListener implements PatternListener {
    private final LockPatternActivity activity;

    ConfirmPatternListener(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPatternStart() {
        activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
    }

    @Override
    public void onPatternCleared() {
        activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
    }

    @Override
    public void onPatternCellAdded(List pattern) {
    }

    @Override
    public void onPatternDetected(List pattern) {
        String stored = AppLockManager.getPattern(activity, activity.securityType);
        if (LockPatternActivity.patternToString(pattern).equals(stored)) {
            AppLockManager.onUnlocked(activity, activity.securityType, activity.mode == 2);
        } else {
            activity.lockPatternView.setDisplayMode(DisplayMode.Wrong);
            activity.headerText.setText(R.string.pwd_msg_wrong_pattern);
            activity.scheduleReset();
        }
    }
}
