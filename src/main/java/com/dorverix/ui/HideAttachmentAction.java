package com.dorverix.ui;

import android.view.View;

final class HideAttachmentAction implements Hideable{
		final MessageListItem item;
        HideAttachmentAction(MessageListItem m)
        {
            item = m;
        }

        public final void hide(){
            if (item.progressView != null){
                // Clearing the tag too detaches the view from its send.
                item.progressView.setVisibility(View.GONE);
                item.progressView.setTag(null);
            }

        }
    }
