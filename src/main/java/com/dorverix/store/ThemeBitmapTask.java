/*
 * Downloads a preview bitmap off the UI thread and sets it as an ImageView background.
 * ThemeAdapter runs it with the theme_preview value and the title as its two string arguments.
 * These go to ThemeConfigService.downloadIcon in that order.
 */
package com.dorverix.store;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

public final class ThemeBitmapTask extends AsyncTask
{
    final ThemeAdapter adapter;
    private ImageView imageView;
    
    @Override
    protected final Object doInBackground(final Object... params) {
        // The cast holds because ThemeAdapter calls executeOnExecutor with a String array, and
        // that array arrives here as params.
        final String[] args = (String[])params;
        return ThemeConfigService.downloadIcon(args[0], args[1]);
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        final Bitmap bitmap = (Bitmap)result;
        if (this.imageView != null) {
            this.imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
    
    public ThemeBitmapTask(final ThemeAdapter adapter) {
        this.adapter = adapter;
    }
    
    public final void setImageView(final ImageView imageView) {
        this.imageView = imageView;
    }
}
