/*
 * Opens QuickReplyActivity's quick-text dialog as a managed dialog, which is built on first use
 * and reused after that.
 */
package com.dorverix.smspopup.ui;

import android.view.View;

final class TemplateClickListener implements View.OnClickListener {
    final QuickReplyActivity activity;

    TemplateClickListener(QuickReplyActivity argActivity) {
        activity = argActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(QuickReplyActivity.DIALOG_QUICKTEXT_ID);
    }
}
