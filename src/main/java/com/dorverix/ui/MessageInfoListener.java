package com.dorverix.ui;

/** Told when a message's content (its PDU) has loaded. The code also calls it MessageEntryListener. */
public interface MessageInfoListener {
    void onEntryChanged(MessageInfo entry);
}
