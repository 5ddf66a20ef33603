/*
 * Carries a loaded drawable from a ThemeImageLoader thread to ImageHandler through Message.obj. It
 * holds the target view, the resource name and the view's tag at load time.
 */
package com.dorverix.store;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.Serializable;

final class ImageResult implements Serializable
{
    final ThemeAdapter adapter;
    public Drawable drawable;
    public ImageView imageView;
    public String resourceName;
    public String tag;
    
    private ImageResult(ThemeAdapter adapter) {
        this.adapter = adapter;
    }
    
    ImageResult(final ThemeAdapter adapter, final byte b) {
        this(adapter);
    }
}
