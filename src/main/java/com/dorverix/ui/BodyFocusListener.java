/*
 * On the first focus change of the message body, in either direction, updates the compose state
 * and prepares the smiley panel. Later, losing focus while the recipients field is empty restores
 * the message list.
 */
package com.dorverix.ui;

import android.text.TextUtils;
import android.view.View;

final class BodyFocusListener implements View.OnFocusChangeListener {
    BodyFocusListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        boolean isWindowEvent = !this.activity.emojiPanelOpen;

        if (isWindowEvent) {
            this.activity.updateComposeState();
            this.activity.smileyPanel.prepare();
            // Once the flag is set, later focus changes take the second branch.
            this.activity.emojiPanelOpen = true;
        } else if (!hasFocus && TextUtils.isEmpty(this.activity.recipientsEditor.getText())) {
            this.activity.restoreMessageList();
        }
    }

    private final ComposeMessageActivity activity;
}
