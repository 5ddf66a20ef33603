package com.dorverix.privatebox;

/**
 * Told, on the main thread, whether a conversation has unread messages: a count above zero when it
 * has.
 */
public interface UnreadCountCallback {

    void onUnreadCountChanged(int count);
}
