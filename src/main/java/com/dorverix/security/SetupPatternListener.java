/*
 * Moves the pattern-setting screen from stage to stage. Each detected pattern is judged against
 * the activity's current uiStage, and the outcome goes back through setStage. The first drawing
 * with at least 4 dots is copied into activity.chosenPattern. A later drawing in a confirm stage
 * is compared to it with List.equals, which works because PatternCell keeps one instance per dot.
 * Starting or clearing a drawing cancels any pending clearPatternRunnable.
 */
package com.dorverix.security;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting a pattern: the first drawing needs at least 4 dots; the second must repeat it.
 */
final class SetupPatternListener implements PatternListener {
    private final LockPatternActivity activity;

    SetupPatternListener(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPatternStart() {
        // Drops a pending clearPatternRunnable so it cannot erase the pattern the user is now
        // drawing.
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
        UiStage stage = activity.uiStage;
        if (stage == UiStage.NeedToConfirm || stage == UiStage.ConfirmWrong) {
            if (activity.chosenPattern == null) {
                throw new IllegalStateException("null chosen pattern in stage 'need to confirm'");
            }
            // List.equals compares dot by dot in order, so the same four dots drawn in another
            // order give ConfirmWrong.
            activity.setStage(activity.chosenPattern.equals(pattern) ? UiStage.ChoiceConfirmed : UiStage.ConfirmWrong);
        } else if (stage == UiStage.Introduction || stage == UiStage.ChoiceTooShort) {
            // For example, 3 dots give ChoiceTooShort and the next drawing is judged again here; 4
            // or more are recorded.
            if (pattern.size() < 4) {
                activity.setStage(UiStage.ChoiceTooShort);
            } else {
                // Stores a copy, so later changes to the passed list cannot alter the recorded
                // choice.
                activity.chosenPattern = new ArrayList(pattern);
                activity.setStage(UiStage.FirstChoiceValid);
            }
        } else {
            // HelpScreen, FirstChoiceValid and ChoiceConfirmed reach this throw if a pattern is
            // detected in them.
            throw new IllegalStateException("Unexpected stage " + stage + " when entering the pattern.");
        }
    }
}
