/*
 * Loads the inbox ad's icon off the UI thread for ConversationAdapter. doInBackground takes the
 * icon URL as its single argument, downloads it through ConversationAdapter.downloadAdIcon,
 * converts it with BitmapHelper.toAvatarBitmap and stores it in the adapter's shared adIcon field.
 * onPostExecute then sets that bitmap as the background of the ImageView given by setIconView, so
 * setIconView must be called before execution for the icon to appear.
 */
package com.dorverix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.dorverix.R;

final class AdIconLoader extends AsyncTask
{
    private final ConversationAdapter	adapter;
    private ImageView							iconView;
    
    AdIconLoader(ConversationAdapter conversationAdapter)
    {
        adapter = conversationAdapter;
    }
    
    @Override
    protected Object doInBackground(Object... params)
    {
        String contentIconTitle = (String) params[0];
        Resources r = adapter.getContext().getResources();
        int dimensionPixelSize = r.getDimensionPixelSize(R.dimen.conv_avatar_padding);
        Drawable originalDrawable = r.getDrawable(R.drawable.ic_contact_picture);
        originalDrawable =
                    MessageUtils.scaleDrawable(originalDrawable,
                                dimensionPixelSize, dimensionPixelSize);
        Bitmap bitmap = ConversationAdapter.downloadAdIcon(adapter.getContext(),
                    contentIconTitle);
        // Written from the worker thread; once adIcon is non-null, later binds reuse it instead of
        // starting another download.
        adapter.adIcon = BitmapHelper.toAvatarBitmap(bitmap, true);
        return true;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        if (iconView != null && adapter.adIcon != null)
        {
            if (Build.VERSION.SDK_INT >= 16)
                iconView.setBackground(new BitmapDrawable(adapter.adIcon));
            else
                iconView.setBackgroundDrawable(new BitmapDrawable(adapter.adIcon));
        }
    }
    
    /**
     * @param iconView
     *            the iconView to set
     */
    public void setIconView(ImageView iconView)
    {
        this.iconView = iconView;
    }
}
