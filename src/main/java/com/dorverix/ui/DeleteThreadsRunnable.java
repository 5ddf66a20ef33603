/*
 * Starts the thread delete for a DeleteConfirmListener. It deletes all threads when the listener's
 * id collection is null, otherwise only those ids.
 */
package com.dorverix.ui;

import com.dorverix.data.Conversation;
import com.dorverix.util.MessageThreads;

final class DeleteThreadsRunnable implements Runnable {
    final DeleteConfirmListener deleteListener;
    
    DeleteThreadsRunnable(DeleteConfirmListener listener) {
    	deleteListener = listener;
    }
    
    @Override
    public final void run() {
        if (deleteListener.threadIds == null) {
            // The delete-all path also clears the shared MessageThreads instance; token 1801 is
            // the one ConversationQueryListener.onDeleteComplete handles.
            Conversation.startDeleteAll(deleteListener.queryHandler, 1801, deleteListener.confirmed);
            MessageThreads.getInstance(0).clear();
        } else {
            Conversation.startDeleteThreads(deleteListener.queryHandler, 1801, deleteListener.confirmed, deleteListener.threadIds);
        }
    }
}
