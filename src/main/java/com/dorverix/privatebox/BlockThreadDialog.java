/*
 * Dialog button listener that holds everything the block step needs: the thread ids, query
 * handler, owning activity, follow-up dialog id and reload callback. A click runs BlockRunnable
 * through AttachmentUtils.runWithProgress, and BlockRunnable reads these fields directly, so they
 * are package-visible.
 */
package com.dorverix.privatebox;

import android.app.Activity;
import android.content.DialogInterface;

import com.dorverix.ui.AttachmentUtils;
import com.dorverix.util.MessageUtils;
import com.dorverix.util.SmsAsyncQueryHandler;

import java.util.ArrayList;

public final class BlockThreadDialog implements DialogInterface.OnClickListener {
    final ArrayList threadIds;
    private final ArrayList extraIds;
    final SmsAsyncQueryHandler queryHandler;
    final Activity activity;
    /**
     * Set by BlockCheckListener before the click, then passed on as the block-all flag to the
     * delete or move calls.
     */
    boolean blockAll;
    int dialogId;
    ReloadCallback reloadCallback = null;
    public BlockThreadDialog(ArrayList threadIds,
            SmsAsyncQueryHandler queryHandler, Activity activity, int dialogId,
            ReloadCallback reloadCallback) {
        this.threadIds = threadIds;
        this.extraIds = null;
        this.queryHandler = queryHandler;
        this.activity = activity;
        this.dialogId = dialogId;
        this.reloadCallback = reloadCallback;
    }

    public final void setBlockAll(boolean blockAll) {
        this.blockAll = blockAll;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        if (threadIds != null) {
            MessageUtils.buildEqualsOr("thread_id", threadIds);
        }
        
        AttachmentUtils.runWithProgress(activity, threadIds, 129,
                new BlockRunnable(this), queryHandler.getToken());
    }
}
