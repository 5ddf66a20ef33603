/*
 * Shows a still image for a video attachment. Of the MessageViewCallback methods, only setVideo
 * and setThumbnail do anything; the rest are empty. setVideo takes a frame from the video through
 * getVideoFrame and falls back to a default file icon when no frame is returned. imageView is
 * looked up in onFinishInflate, so both methods need the view inflated from a layout containing
 * R.id.image_view.
 */
package com.dorverix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorverix.R;

import java.util.Map;

public class VideoAttachmentView extends LinearLayout implements MessageViewCallback {
    private ImageView imageView;    

    public VideoAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onFinishInflate does not run for a view built in code, so imageView stays null.
     */
    public VideoAttachmentView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.image_view);
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void setVideoFromUri(Uri uri, String s, Map map, int i) {
    }

    @Override
    public final void setPosterBitmap(Bitmap bitmap) {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void setPlaying(boolean flag) {
    }

    @Override
    public final void setCaption(String s) {
    }

    @Override
    public final void setMuted(boolean flag) {
    }

    @Override
    public final void setVideo(String s, Uri uri) {
        try {
            // The frame is taken on the calling thread.
            Bitmap bitmap = getVideoFrame(getContext(), uri);
            if (bitmap == null) {
                // The default icon is used only when no frame was returned.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_default_icon);
            }
            imageView.setImageBitmap(bitmap);
        }
        catch (OutOfMemoryError ex) {
            Log.e("Mms", "setVideo: out of memory: ", ex);
        }
    }

    @Override
    public final void setThumbnail(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void setLooping(boolean flag) {
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final void seekToStart() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void setPosition(int i) {
    }

    @Override
    public final void setDuration(int i) {
    }

    /**
     * Returns a frame of the video at uri, or null when none could be read.
     */
    public static Bitmap getVideoFrame(Context context, Uri uri) {
        MediaMetadataRetriever mediametadataretriever;
        mediametadataretriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            mediametadataretriever.setDataSource(context, uri);
            // A negative time lets the retriever choose which frame to return.
            bitmap = mediametadataretriever.getFrameAtTime(-1L);
        } catch (RuntimeException runtimeexception) {
            return bitmap;
        } finally {
            try {
                // Any exception from release is ignored, so it cannot replace the returned result.
                mediametadataretriever.release();
            } catch (Exception runtimeexception2) { }
        }
        return bitmap;
    }    
}
