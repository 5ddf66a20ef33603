package com.dorverix.ui;

import java.util.ArrayList;

/** What a message row asks of its screen about delayed sends. */
public interface AvatarCallback {
    /** Ids of the messages whose send is still waiting for its delay. */
    ArrayList<Integer> getPendingMessageIds();

    /** The user stopped the delayed send of this message. */
    void onSendCancelled(long msgId, MessageType type);
}
