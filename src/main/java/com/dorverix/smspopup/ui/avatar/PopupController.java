package com.dorverix.smspopup.ui.avatar;

import android.content.Intent;

/**
 * What the receiver service asks of the pop-up: show one incoming message (an Intent whose extras
 * are the message's ContactItem bundle). AvatarView, the floating bubble, is its natural
 * implementer.
 */
public interface PopupController {
    void showIntent(Intent intent);
}
