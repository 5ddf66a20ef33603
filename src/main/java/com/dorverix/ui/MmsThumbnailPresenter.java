/*
 * Presents a thumbnail for a message attachment using only the first slide of the model, which is
 * cast to Slideshow. present stores the caller's callback, clears the view and shows the image,
 * else the video, else the audio. Image and video thumbnails load in the background and report to
 * one callback object built with this presenter, while audio details go straight to the view.
 * cancelBackgroundLoading cancels only an image on the first slide.
 */
package com.dorverix.ui;

import android.content.Context;

import com.dorverix.model.AudioSource;
import com.dorverix.model.ConversationModel;
import com.dorverix.model.ImageSource;
import com.dorverix.model.Slide;
import com.dorverix.model.Slideshow;
import com.dorverix.model.VideoSource;
import com.dorverix.util.LoadHandle;
import com.dorverix.util.ResultCallback;

/**
 * A thumbnail presenter for attachments of a message. It shows the image,
 * video or audio of the first slide in the slideshow.
 */
public class MmsThumbnailPresenter extends ThumbnailPresenter {
    private static final String TAG = "Mms";

    /**
     * Handle of the latest image or video thumbnail load; each present call that starts a load
     * replaces it.
     */
    LoadHandle mItemLoadedFuture;
    ResultCallback mOnLoadedCallback;
    private ResultCallback mImageLoadedCallback = new MmsImageLoadedCallback(this);

    public MmsThumbnailPresenter(Context context, SmileyRefreshable view, ConversationModel model,
            int index) {
        super(context, view, model, index);
    }

    @Override
    public void present(ResultCallback doneCallback) {
        mOnLoadedCallback = doneCallback;

        // A model with no first slide leaves the view untouched, without even clearing it.
        Slide slide = ((Slideshow) mModel).getSlide(0);
        if (slide != null) {
            presentFirstSlide((MessageViewCallback) mView, slide);
        }
    }

    private void presentFirstSlide(MessageViewCallback view, Slide slide) {
        view.clearView();
        // The order sets priority: a slide with both an image and audio shows only the image.
        if (slide.hasImage()) {
            presentImageThumbnail(view, slide.getImage());
        } else if (slide.hasVideo()) {
            presentVideoThumbnail(view, slide.getVideo());
        } else if (slide.hasAudio()) {
            presentAudioThumbnail(view, slide.getAudio());
        }
    }

    private void presentVideoThumbnail(MessageViewCallback view, VideoSource video) {
        // Get the thumbnail and show it
        mItemLoadedFuture = video.loadThumbnail(mImageLoadedCallback);
    }

    private void presentImageThumbnail(MessageViewCallback view, ImageSource image) {
        mItemLoadedFuture = image.loadThumbnail(mImageLoadedCallback);
    }

    protected void presentAudioThumbnail(MessageViewCallback view, AudioSource audio) {
        // Audio needs no background load; its URI, MIME type and duration are handed directly to
        // the view.
        view.showAudio(audio.getUri(), audio.getMimeType(), audio.getDuration(), getDbSrc());
    }

    @Override
    public void onModelChanged(ConversationModel model, boolean dataChanged) {
        // Nothing to do.
    }

    @Override
    public void cancelBackgroundLoading() {
        // Only an image on the first slide is cancelled; a slide without an image leaves any load
        // alone.
        Slide slide = ((Slideshow) mModel).getSlide(0);
        if (slide != null && slide.hasImage()) {
            slide.getImage().cancel();
        }
    }
}
