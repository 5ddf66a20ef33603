package com.dorverix.ui;

final class HideAttachmentAction implements Hideable{
		final MessageListItem item;
        HideAttachmentAction(MessageListItem m)
        {
            item = m;
        }

        public final void hide(){
            if (item.progressView != null){
                // 8 is View.GONE; clearing the tag too detaches the view from its send.
                item.progressView.setVisibility(8);
                item.progressView.setTag(null);
            }

        }
    }
