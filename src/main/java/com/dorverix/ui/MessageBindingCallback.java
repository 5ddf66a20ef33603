/*
 * Applies an image load result to a list item, but only while the item still shows the message
 * whose id was recorded at construction or at the last rebind.
 */
package com.dorverix.ui;

import com.dorverix.util.ImageResult;
import com.dorverix.util.ResultCallback;

final class MessageBindingCallback implements ResultCallback{
		private final MessageListItem item;
		private long messageId;
    	

	@Override
	public void onComplete(Object result, Throwable error) {
		ImageResult imageRes = (ImageResult)result;
        if (this.item.message != null && this.item.message.getId() == messageId) {
            // A result served from cache goes to setVideo; any other result goes to setImage.
            if (imageRes.fromCache)
            	this.item.setVideo(imageRes.bitmap);
            else{
            	this.item.setImage(imageRes.bitmap);
            }
        }
	}


        public MessageBindingCallback(MessageListItem m){
        	item = m;
        	messageId = m.getMessage().getId();
        }

        public final void rebind(MessageListItem m){
        	messageId = m.getMessage().getId();
        }
    }
