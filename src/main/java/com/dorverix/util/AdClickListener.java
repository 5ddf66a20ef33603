package com.dorverix.util;

import android.view.View;

/**
 * Forwards ad-row clicks to the adapter's InboxAdListener, which must be set before the row can be
 * clicked.
 */
final class AdClickListener implements View.OnClickListener
{
    private final ConversationAdapter	adapter;
    
    AdClickListener(ConversationAdapter conversationAdapter)
    {
        adapter = conversationAdapter;
    }
    
    @Override
    public void onClick(View v)
    {
        adapter.adListener.onAdClicked();
    }
}
