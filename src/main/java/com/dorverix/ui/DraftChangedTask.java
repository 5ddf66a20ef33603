/*
 * Runnable that logs the thread id and draft flag when verbose logging is on for the "Mms" tag,
 * then refreshes the fragment's conversation adapter so the list redraws.
 */
package com.dorverix.ui;

import android.util.Log;

final class DraftChangedTask implements Runnable
{

    public final void run()
    {
    if(Log.isLoggable("Mms", Log.VERBOSE))
    fragment.log("onDraftChanged: threadId="+threadId+", hasDraft="+hasDraft, new Object[0]);
    // With no adapter yet, only the logging step runs.
    if(fragment.conversationAdapter != null)
    fragment.conversationAdapter.notifyDataSetChanged();
    }

    private final boolean hasDraft;
    final ConversationListFragment fragment;
    private final long threadId;

    DraftChangedTask(ConversationListFragment conversationlistfragment,long l, boolean flag)
    {
    super();
    fragment = conversationlistfragment;
    threadId = l;
    hasDraft = flag;
    }
}
