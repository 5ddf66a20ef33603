package com.dorverix.smspopup.ui.avatar;

import android.content.Intent;

/**
 * The pop-up of incoming messages as the rest of the app sees it: the receiver service names the
 * contact whose message came in (showNotification), a message is shown as an Intent whose extras
 * are its ContactItem bundle (showIntent), and the pop-up screen tells it when it closes,
 * minimises, opens a message or shows. AvatarView, the floating bubble, is its natural implementer.
 */
public interface PopupController {
    /** Shows the newest unread message of this contact (null: of a sender who is no contact). */
    void showNotification(String contactId);

    void showIntent(Intent intent);

    void onClose();

    void onMinimize();

    void onOpen(int item, int page);

    void setShown(boolean shown);
}
