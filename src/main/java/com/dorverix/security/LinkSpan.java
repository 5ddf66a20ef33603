package com.dorverix.security;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The footer's "at least 4 dots" text: a tap shows the help stage with a sample pattern.
 */
final class LinkSpan extends ClickableSpan {
    private final LockPatternActivity activity;

    LinkSpan(LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.setStage(UiStage.HelpScreen);
    }
}
