/*
 * Loads a contact's picture on a background thread, then on the UI thread shows an avatar in the
 * bubble's image view, caches it by contact name, opens SmsPopupActivity in avatar mode and hides
 * the bubble. With no picture it builds a letter tile from the name's first character, or falls
 * back to an image tile made from a resource or the default avatar. The bubble's AvatarView fields
 * pendingExtras, selectedIndex, imageCache and hidden carry the state shared with the touch
 * listener and the pop-up.
 */
package com.dorverix.smspopup.ui.avatar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorverix.lib.ui.LetterTileFactory;
import com.dorverix.lib.ui.LetterTileProvider;
import com.dorverix.R;
import com.dorverix.smspopup.ui.SmsPopupActivity;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.util.BitmapHelper;
import com.dorverix.util.ColorUtils;
import com.dorverix.util.MessageUtils;

import java.lang.ref.WeakReference;

final class AvatarLoadTask extends AsyncTask
{
    final AvatarView avatar;
    /**
     * Held weakly so a pending task does not keep the image view alive; if the view has been
     * cleared, onPostExecute does nothing at all.
     */
    private final WeakReference imageView;
    private String contactName;
    private Uri uri;
    private Context context;
    private Bundle extras;

    
    @Override
	protected final Object doInBackground(final Object... array) {
        // Runs off the main thread; a null result sends onPostExecute down the tile path instead
        // of wrapping a bitmap.
        return AvatarImageLoader.load(this.context, this.uri);
    }
    
    @Override
	protected final void onPostExecute(final Object o) {
    	Bitmap bitmap = (Bitmap) o;
    	
        // Without the view reference, the pending extras or a context, nothing is drawn, cached or
        // launched.
        if (this.imageView != null && this.avatar.pendingExtras != null && this.context != null) {
            final ImageView imageView = (ImageView) this.imageView.get();
            if (imageView != null) {
            	
            	Drawable charDrawable = null;
                if (bitmap == null) {
                    // The colour index is chosen in a fixed order: the bubble's existing
                    // selectedIndex, then the theme colour when random colours are off, else the
                    // next palette colour. For example, with selectedIndex -1 and random colours
                    // off, the theme colour is used.
                    int selectedIndex;
                    final boolean randomColorEnabled = MessageUtils.isRandomColorEnabled(this.context);                    
                    if (this.avatar.selectedIndex != -1) {
                        selectedIndex = this.avatar.selectedIndex;
                    }
                    else if (!randomColorEnabled) {
                        selectedIndex = MessageUtils.getThemeColor(this.context);
                    }
                    else {
                        selectedIndex = ColorUtils.palette.nextColor();
                    }

                    final LetterTileProvider provider = LetterTileFactory.getInstance().getProvider();
                    // b records whether a drawable has been settled. It starts true so that when
                    // the outer test fails, the fallback block below is skipped.
                    boolean b = true;
                    
                    // Unknown senders keep no avatar drawable
                    if (this.contactName == null || (!this.contactName.equals(this.context.getString(android.R.string.unknownName)) && provider != null)){
                    
                	b = false;
                    if (!TextUtils.isEmpty((CharSequence)this.contactName) && this.contactName.length() > 0) {
                        final String substring = this.contactName.substring(0, 1);
                        // A name starting with a digit, such as "5551234", gets no letter tile and
                        // drops to the image-tile fallback.
                        if (!Character.isDigit(this.contactName.charAt(0)) && !TextUtils.isEmpty((CharSequence)substring)) {
                            final Drawable tile = provider.createLetterTile(substring, selectedIndex);
                            if (tile != null) {
                                charDrawable = tile;
                                b = true;
                                // The tile is shown and its colour kept only when exactly one
                                // message is pending; with several, it is still cached below.
                                if (this.avatar.pendingExtras.size() == 1) {
                                    imageView.setImageDrawable(charDrawable);
                                    this.avatar.selectedIndex = selectedIndex;
                                }
                            }
                        }
                    }
                    if (!b) {
                        
                    	// When contactImageSize is available, its "avatar" drawable becomes an
                    	// image tile. Otherwise the shared default avatar is used, or
                    	// ic_unknown_contact_picture scaled to a square of alarm_icon_size pixels.
                    	if (this.avatar.contactImageSize != null && this.avatar.contactImageSize.isAvailable()) {
                            final Drawable value = this.avatar.contactImageSize.getResource("Drawable", "avatar", 2);
                            if (value != null && provider != null) {
                                charDrawable = provider.createImageTile((BitmapDrawable)value, selectedIndex);
                            }
                        }
                        else {
                            charDrawable = SmsPopupActivity.defaultAvatar;
                            if (charDrawable == null) {
                                final int dimensionPixelSize = this.context.getResources().getDimensionPixelSize(R.dimen.alarm_icon_size);
                                final Drawable scaleDrawable = MessageUtils.scaleDrawable(this.context.getResources().getDrawable(R.drawable.ic_unknown_contact_picture), dimensionPixelSize, dimensionPixelSize);
                                if (scaleDrawable != null && provider != null) {
                                    charDrawable = provider.createImageTile((BitmapDrawable)scaleDrawable, selectedIndex);
                                }
                            }
                        }
                    	if (charDrawable != null && this.avatar.pendingExtras.size() == 1) {
                    		imageView.setImageDrawable(charDrawable);
                            this.avatar.selectedIndex = selectedIndex;
                        }
                    }}
                }
                else {
                    // A loaded picture is always shown, whatever the pending count, and leaves
                    // selectedIndex untouched.
                    charDrawable = new BitmapDrawable(BitmapHelper.toAvatarBitmap(bitmap, true));
                    imageView.setImageDrawable(charDrawable);
                }
                if (!TextUtils.isEmpty((CharSequence)this.contactName) && charDrawable != null) {
                    // The cache is created on first use with room for 8 entries keyed by contact
                    // name; putting the same name again replaces its drawable.
                    if (this.avatar.imageCache == null) {
                        this.avatar.imageCache = new LruCache(8);
                    }
                    this.avatar.imageCache.put(this.contactName, charDrawable);
                }
                final Intent intent = new Intent(this.context, SmsPopupActivity.class);
                intent.setFlags(276824064);
                // Opened by the bubble: the pop-up tells it when it closes or minimises.
                intent.putExtra("EXTRA_AVATAR_MODE", true);
                // The colour is passed only once one has been chosen, so the pop-up can match the
                // bubble.
                if (this.avatar.selectedIndex != -1) {
                    intent.putExtra("EXTRA_AVATAR_COLOR", this.avatar.selectedIndex);
                }
                // With several pending messages and no extras of its own, the whole pending bundle
                // is sent; otherwise the task's own extras are copied into the intent.
                if (this.avatar.pendingExtras.size() != 1 && this.extras == null) {
                    intent.putExtra("sms_data_bundle", this.avatar.pendingExtras);
                }
                else {
                    intent.putExtras(this.extras);
                }
                // The bubble is marked hidden before the activity starts, and then hidden on
                // screen.
                this.avatar.hidden = true;
                if (this.context != null) {
                    this.context.startActivity(intent);
                }
                this.avatar.hide(true);
              
            }
        }
    }
    
    public AvatarLoadTask(final AvatarView avatar, final Context context, final ImageView imageView, final String contactName, final Uri uri, final Bundle extras) {
        super();
        this.avatar = avatar;
        this.imageView = new WeakReference(imageView);
        this.contactName = contactName;
        this.uri = uri;
        this.context = context;
        this.extras = extras;
    }
}
