/*
 * Decodes one theme's local preview file off the UI thread and sets it as a row's ImageView
 * background. ThemeAdapter sets the view, position and entry before executing the task.
 * doInBackground passes the position and the previewKey path to loadPreviewBitmap, which also
 * fills the adapter's cache slot for that title.
 */
package com.dorverix.store;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

public final class AdapterPreviewTask extends AsyncTask
{
    final ThemeAdapter adapter;
    private ImageView imageView;
    private int position;
    private ThemeEntry theme;
    
    @Override
    protected final Object doInBackground(final Object... params) {
        return this.adapter.loadPreviewBitmap(this.position, this.theme.previewKey);
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        final Bitmap bitmap = (Bitmap)result;
        try {
            // A null result clears the background. This happens when the file could not be decoded
            // or when the adapter was released before the task ran.
            if (bitmap == null) {
                this.imageView.setBackgroundResource(0);
            }
            else {
                this.imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            System.gc();
            this.imageView.setBackgroundResource(0);
        }
    }
    
    public AdapterPreviewTask(final ThemeAdapter adapter) {
        this.adapter = adapter;
    }
    
    public final void setImageView(final ImageView imageView) {
        this.imageView = imageView;
    }
    
    public final void setPosition(final int position) {
        this.position = position;
    }
    
    public final void setTheme(final ThemeEntry theme) {
        this.theme = theme;
    }
}
