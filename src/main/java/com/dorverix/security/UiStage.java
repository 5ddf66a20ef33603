/*
 * Each constant bundles what the pattern-setting screen shows in one step: a header string id, an
 * optional footer string id, the modes of the left footer action and the right button, and whether
 * drawing is allowed. SetupPatternListener reads the current stage to decide how to judge a
 * drawing, and picks the next one.
 */
package com.dorverix.security;

import com.dorverix.R;

/**
 * The steps of setting a pattern: draw, (too short), recorded, draw again, (mismatch), confirmed.
 * footerMessage -1 means no footer text.
 */
enum UiStage {
    /**
     * Introduction is the only stage with a footer message; every other stage passes -1.
     */
    Introduction(R.string.pwd_title_draw_pattern, R.string.pwd_msg_need_at_least_4_dots,
            FooterAction.Cancel, ButtonAction.ContinueDisabled, true),
    HelpScreen(R.string.pwd_title_help, -1, FooterAction.Gone, ButtonAction.Ok, false),
    ChoiceTooShort(R.string.pwd_title_too_short, -1, FooterAction.Retry, ButtonAction.ContinueDisabled, true),
    FirstChoiceValid(R.string.pwd_title_recorded, -1, FooterAction.Retry, ButtonAction.Continue, false),
    NeedToConfirm(R.string.pwd_title_draw_again, -1, FooterAction.Cancel, ButtonAction.ConfirmDisabled, true),
    ConfirmWrong(R.string.pwd_title_confirm_wrong, -1, FooterAction.Cancel, ButtonAction.ConfirmDisabled, true),
    ChoiceConfirmed(R.string.pwd_title_new_pattern, -1, FooterAction.Cancel, ButtonAction.Confirm, false);

    final int headerMessage;
    final int footerMessage;
    final FooterAction leftMode;
    final ButtonAction rightMode;
    /**
     * True exactly for the four stages in which SetupPatternListener accepts a drawing:
     * Introduction, ChoiceTooShort, NeedToConfirm and ConfirmWrong.
     */
    final boolean patternEnabled;

    UiStage(int headerMessage, int footerMessage, FooterAction leftMode, ButtonAction rightMode,
            boolean patternEnabled) {
        this.headerMessage = headerMessage;
        this.footerMessage = footerMessage;
        this.leftMode = leftMode;
        this.rightMode = rightMode;
        this.patternEnabled = patternEnabled;
    }
}
