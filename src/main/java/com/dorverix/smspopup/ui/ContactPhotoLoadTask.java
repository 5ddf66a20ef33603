/*
 * Loads a contact's photo in the background and shows it in a QuickContactBadge, or a generated
 * tile when there is none. The worker thread fetches and shapes the bitmap and fills the host's
 * caches, both keyed by photoUri. The UI thread then sets the bitmap, or builds a letter or
 * default tile whose color comes from the fragment, the color cache or a fresh generated value.
 */
package com.dorverix.smspopup.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.dorverix.lib.ui.LetterTileFactory;
import com.dorverix.lib.ui.LetterTileProvider;
import com.dorverix.R;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.ui.QuickContactBadge;
import com.dorverix.util.BitmapHelper;
import com.dorverix.util.ColorUtils;
import com.dorverix.util.MessageUtils;

import java.lang.ref.WeakReference;

final class ContactPhotoLoadTask extends AsyncTask {
    final ContactFragment fragment;
    /**
     * Held weakly, so a pending task does not keep the badge reachable; onPostExecute skips the
     * update once it has been collected.
     */
    private final WeakReference badgeRef;
    private String displayName;
    private Uri photoUri;

    @Override
    protected final Object doInBackground(Object[] args) {
        Bitmap bitmap = null;
        // A fragment that is detached has no activity to load with, so the task returns null.
        if (this.fragment.isAdded()) {
            bitmap = AvatarImageLoader.loadContactPhoto(this.fragment.getActivity(), this.photoUri);
            if (this.fragment.host != null) {
                if (bitmap != null) {
                    bitmap = BitmapHelper.toAvatarBitmap(bitmap, false);
                    LruCache<Object, Object> imageCache = this.fragment.host.getImageCache();
                    if (imageCache != null) {
                        // A loaded photo is cached in its converted avatar form.
                        imageCache.put(this.photoUri, bitmap);
                    }
                } else {
                    LruCache<Object, Object> defaultImageCache = this.fragment.host.getDefaultImageCache();
                    // The color is stored only when none exists yet, so each later load of the
                    // same uri reuses one color.
                    if (this.photoUri != null && defaultImageCache.get(this.photoUri) == null) {
                        defaultImageCache.put(this.photoUri, Integer.valueOf(ColorUtils.generator.nextColor()));
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (this.badgeRef != null) {
            QuickContactBadge badge = (QuickContactBadge) this.badgeRef.get();
            if (badge != null && this.fragment.isAdded()) {
                if (bitmap == null) {
                    int backgroundColor;
                    // -1 means the fragment has no assigned color.
                    if (this.fragment.contactColor != -1) {
                        backgroundColor = this.fragment.contactColor;
                    } else {
                        Integer cachedColor = null;
                        if (this.fragment.host != null && this.photoUri != null) {
                            cachedColor = (Integer) this.fragment.host.getDefaultImageCache().get(this.photoUri);
                        }
                        // Without a cached color a new one is generated, but it is not stored
                        // back.
                        backgroundColor = cachedColor == null ? ColorUtils.generator.nextColor() : cachedColor.intValue();
                    }
                    LetterTileFactory factory = LetterTileFactory.getInstance();
                    LetterTileProvider tileProvider = factory.getProvider();
                    // When the name equals the system's unknown-name string, the badge is left as
                    // it was.
                    if (!this.displayName.equals(this.fragment.getString(android.R.string.unknownName))) {
                        // Empty names and names starting with a digit (such as raw phone numbers)
                        // get the default picture instead of a letter.
                        if (this.displayName.length() <= 0 || Character.isDigit(this.displayName.charAt(0))) {
                            Drawable defaultDrawable = SmsPopupActivity.defaultContactDrawable;
                            // When no shared default drawable exists, one is built from the scaled
                            // contact picture on every call and is not saved.
                            if (defaultDrawable == null) {
                                int defaultImageSize = this.fragment.getResources().getDimensionPixelSize(R.dimen.default_avatar_width);
                                Drawable defaultAvatar = MessageUtils.scaleDrawable(this.fragment.getResources().getDrawable(R.drawable.ic_contact_list_picture), defaultImageSize, defaultImageSize);
                                defaultDrawable = tileProvider.createImageTile((BitmapDrawable) defaultAvatar, backgroundColor);
                            }
                            badge.setImageDrawable(defaultDrawable);
                            return;
                        }
                        // Otherwise the tile shows the name's first character, e.g. "Anna" gives
                        // "A".
                        String firstLetter = this.displayName.substring(0, 1);
                        badge.setImageDrawable(tileProvider.createLetterTile(firstLetter, backgroundColor));
                        return;
                    }
                    return;
                }
                badge.setImageBitmap(bitmap);
            }
        }
    }

    public ContactPhotoLoadTask(ContactFragment fragment, QuickContactBadge badge, String name, Uri photoUri) {
        this.fragment = fragment;
        this.badgeRef = new WeakReference(badge);
        this.displayName = name;
        this.photoUri = photoUri;
    }
}
