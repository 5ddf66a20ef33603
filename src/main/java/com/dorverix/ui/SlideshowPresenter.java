package com.dorverix.ui;

import com.dorverix.model.AudioModel;

/**
 * Shows the media of a slideshow's slides in a message view; a sound is shown by its uri, type and
 * length, and the view plays it.
 */
public class SlideshowPresenter {
    private final int dbSrc;

    public SlideshowPresenter(int dbSrc) {
        this.dbSrc = dbSrc;
    }

    /** Shows the slide's sound in the view (autoPlay: the view may start it at once). */
    void presentAudio(MessageViewCallback view, AudioModel audio, boolean autoPlay) {
        view.showAudio(audio.getUri(), audio.getMimeType(), audio.getDuration(), dbSrc);
    }
}
