/*
 * Applies drawables produced by ThemeImageLoader threads on the looper of the thread that created
 * the handler. A result is used only when the target view's tag still equals the tag captured at
 * load time. The result's view and drawable references are then cleared whether or not the
 * drawable was applied.
 */
package com.dorverix.store;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

final class ImageHandler extends Handler {
    final ThemeAdapter adapter;
    
    ImageHandler(final ThemeAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        if (message != null) {
            final ImageResult imageResult = (ImageResult)message.obj;
            if (imageResult != null) {
                final ImageView imageView = imageResult.imageView;
                // Only set the image if the view still shows the same item
                if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(imageResult.tag)) {
                    imageView.setBackgroundDrawable(imageResult.drawable);
                }
                imageResult.imageView = null;
                imageResult.drawable = null;
            }
        }
    }
}
