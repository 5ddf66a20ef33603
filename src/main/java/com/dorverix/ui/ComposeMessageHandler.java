/*
 * Maps each message's what code to an activity action. The actions are attaching a slideshow,
 * sending, pre-send handling, showing the smiley panel and marking the draft for saving.
 */
package com.dorverix.ui;

import android.os.Handler;
import android.os.Message;

final class ComposeMessageHandler extends Handler {

    final ComposeMessageActivity activity;

    ComposeMessageHandler(final ComposeMessageActivity composeMessageActivity) {
        // With no Looper argument, the handler binds to the creating thread's looper, so it must
        // be built on a thread that has one.
        super();
        activity = composeMessageActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.attachSlideshow();
            break;

            case 2:
                // A queued send is dropped when canSend reports false at handling time.
                if (activity.canSend()) {
                    activity.checkAndSend();
                }
            break;

            case 3:
            case 7:
            case 8:
            case 9:
                // The code itself is passed on, so onPreMessageSent can tell 3, 7, 8 and 9 apart.
                activity.onPreMessageSent(msg.what);
            break;

            case 4:
            case 5:
            case 6:
                activity.smileyPanel.setPanelVisible(true);
            break;

            case 10:
                activity.workingMessage.setNeedsSave(true);
            break;

            // Unknown codes are ignored.
            default:
            break;
        }            
    }
}
