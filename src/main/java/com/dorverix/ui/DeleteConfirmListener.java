/*
 * Dialog click handler that deletes the given threads through DeleteThreadsRunnable, under a
 * progress indicator.
 */
package com.dorverix.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.dorverix.data.ResumeHandler;

import java.util.Collection;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener  {
	/**
	 * A null collection makes DeleteThreadsRunnable delete every thread.
	 */
	final Collection threadIds;
    final ResumeHandler queryHandler;
    private final Context context;
    /**
     * Set before the click; DeleteThreadsRunnable passes it along to the delete call.
     */
    boolean confirmed;

    public DeleteConfirmListener(Collection threadIds, ResumeHandler handler, Context cotext) {
        this.threadIds = threadIds;
        this.queryHandler = handler;
        this.context = cotext;
    }

    public final void setConfirmed(boolean isConfirmed) {
        confirmed = isConfirmed;
    }

    @Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        AttachmentUtils.runWithProgress(context, threadIds, 129, new DeleteThreadsRunnable(this), 0);
        dialog.dismiss();
    }
}
