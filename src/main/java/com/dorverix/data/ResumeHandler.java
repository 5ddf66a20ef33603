/*
 * Reacts only to a delete that completes with the token held in queryToken: it calls
 * Conversation.updateState(false) and, holding Conversation.lock as notifyAll requires, wakes
 * every thread waiting on that lock.
 */
package com.dorverix.data;

import com.dorverix.util.SmsAsyncQueryHandler;

public class ResumeHandler extends SmsAsyncQueryHandler {

    public ResumeHandler(int i) {
        super(i);
    }

    @Override
    protected void onDeleteComplete(int i, Object obj, int j) {
        if (i == queryToken) {
            synchronized (Conversation.lock) {
                Conversation.updateState(false);
                Conversation.lock.notifyAll();
            }
        }
    }
}
