package com.dorverix.smspopup.ui.avatar;

import android.content.Intent;

/**
 * The pop-up of incoming messages as the rest of the app sees it: the receiver service hands it
 * one message (an Intent whose extras are the message's ContactItem bundle), and the pop-up screen
 * tells it when it closes, minimises, opens a message or shows. AvatarView, the floating bubble,
 * is its natural implementer.
 */
public interface PopupController {
    void showIntent(Intent intent);

    void onClose();

    void onMinimize();

    void onOpen(int item, int page);

    void setShown(boolean shown);
}
