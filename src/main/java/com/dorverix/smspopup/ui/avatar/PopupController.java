package com.dorverix.smspopup.ui.avatar;

/**
 * What the pop-up tells the bubble: closed, minimised, a message opened, shown on screen.
 */
public interface PopupController {
    void onClose();

    void onMinimize();

    void onOpen(int item, int page);

    void setShown(boolean shown);
}
