/*
 * A horizontal layout that receives message-view callbacks and reacts only to image calls; every
 * other callback is accepted and ignored. The preview ImageView is looked up once the layout is
 * inflated from XML. After that, setImage and clearImage draw into it or empty it.
 */
package com.dorverix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorverix.R;

import java.util.Map;

public class ImageAttachmentView extends LinearLayout implements MessageViewCallback {
    /**
     * Assigned only in onFinishInflate, so it stays null when the view is built in code with
     * either constructor and not inflated; setImage and clearImage rely on it being set.
     */
    private ImageView attachmentImage;

    protected void onFinishInflate() {
        this.attachmentImage = (ImageView) findViewById(R.id.image_preview);
    }

    public ImageAttachmentView(Context context) {
        super(context);
    }

    public ImageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void resetState() {
    }

    @Override
    public final void setAttachment(Uri dataUri, String text, Map extras, int cancelMode) {
    }

    @Override
    public final void setImage(Bitmap bitmap) {
        try {
            // A null bitmap is replaced with the bundled missing-thumbnail picture, so the preview
            // is never left blank by a missing image.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_missing_thumbnail_picture);
            }
            this.attachmentImage.setImageBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            Log.e("Mms", "setImage: out of memory: ", e);
        }
    }

    @Override
    public final void clearImage() {
        // Setting a null drawable empties the preview without loading the fallback picture that
        // setImage would use.
        this.attachmentImage.setImageDrawable(null);
    }

    @Override
    public final void showPlaceholder() {
    }

    @Override
    public final void setMaxSize(int maxMessageSize) {
    }

    @Override
    public final void wrapUpAttachment() {
    }

    @Override
    public final void cancelTransfer() {
    }

    @Override
    public final void setProgress(int progress) {
    }

    @Override
    public final void hideProgress() {
    }

    @Override
    public final void setEditable(boolean editable) {
    }

    @Override
    public final void setCaption(String text) {
    }

    @Override
    public final void setSource(String sourceAddress, Uri fileUri) {
    }

    @Override
    public final void markSelected(boolean selected) {
    }

    @Override
    public final void setThumbnail(Bitmap thumbnail) {
    }

    @Override
    public final void setLoading(boolean isLoading) {
    }

    @Override
    public final void pauseUpdates() {
    }

    @Override
    public final void resumeUpdates() {
    }
}
