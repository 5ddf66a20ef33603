/*
 * Runs the block step chosen by how many thread ids the dialog holds. A null list means every
 * conversation; one id deletes that thread through the query handler with token 1801; more than
 * one hands the list to PrivateBoxMoveTask on the thread pool. The first two cases also show the
 * follow-up dialog when dialogId is not -1, and update the MessageThreads cache for the handler's
 * token.
 */
package com.dorverix.privatebox;

import android.os.AsyncTask;

import com.dorverix.data.Conversation;
import com.dorverix.util.MessageThreads;

final class BlockRunnable implements Runnable {
    final BlockThreadDialog dialog;
    BlockRunnable(BlockThreadDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.threadIds == null) {
            Conversation.startDeleteAll(dialog.queryHandler, 1801,
                    dialog.blockAll);
            if (dialog.dialogId != -1) {
                dialog.activity.showDialog(dialog.dialogId);
            }
            MessageThreads.getInstance(dialog.queryHandler.getToken()).clear();
        } else if (dialog.threadIds.size() == 1) {
            Conversation.startDeleteThreads(dialog.queryHandler, 1801,
                    dialog.blockAll, dialog.threadIds);
            if (dialog.dialogId != -1) {
                dialog.activity.showDialog(dialog.dialogId);
            }
            MessageThreads.getInstance(dialog.queryHandler.getToken()).update((Long)dialog.threadIds.get(0),
                    false);
        } else if (dialog.threadIds.size() > 1) {
            (new PrivateBoxMoveTask(dialog.activity, dialog.blockAll, dialog.threadIds,
                    dialog.queryHandler.getToken(), dialog.reloadCallback)).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }
}
