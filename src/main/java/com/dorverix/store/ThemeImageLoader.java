/*
 * Runs on its own thread, started by ThemeAdapter for compact-mode rows. It looks up the named
 * drawable resource in the given package through the given context and scales it to the view's
 * measured size with scaleDrawable. It then posts an ImageResult to the adapter's imageHandler,
 * which applies it only if the view's tag still matches.
 */
package com.dorverix.store;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.widget.ImageView;

final class ThemeImageLoader implements Runnable {
    final ThemeAdapter adapter;
    private final Context context;
    private final ImageView imageView;
    private final String resourceName;
    private final String resourcePackage;
    private final String tag;
    
    ThemeImageLoader(final ThemeAdapter adapter, final Context context, final String resourceName, final String resourcePackage, final ImageView imageView, final String tag) {
        this.adapter = adapter;
        this.context = context;
        this.resourceName = resourceName;
        this.resourcePackage = resourcePackage;
        this.imageView = imageView;
        this.tag = tag;
    }
    
    @Override
    public final void run() {
        try {
            final Resources resources = this.context.getResources();
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
            // Resources.NotFoundException. The catch below logs that exception and no message is
            // sent.
            final Drawable drawable = this.context.getResources().getDrawable(resources.getIdentifier(this.resourceName, "drawable", this.resourcePackage));
            if (drawable != null) {
                final Message obtainMessage = this.adapter.imageHandler.obtainMessage();
                final ImageResult imageResult = new ImageResult(this.adapter, (byte)0);
                // Scaling runs on this worker thread, so the handler only has to set the
                // background.
                imageResult.drawable = this.adapter.scaleDrawable(drawable, this.imageView.getMeasuredWidth(), this.imageView.getMeasuredHeight());
                imageResult.imageView = this.imageView;
                imageResult.resourceName = this.resourceName;
                imageResult.tag = this.tag;
                obtainMessage.obj = imageResult;
                obtainMessage.sendToTarget();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
