/*
 * Stores the arguments of a presentAudio call so the call can run later on whichever thread runs
 * this Runnable.
 */
package com.dorverix.ui;

import com.dorverix.model.AudioModel;
import com.dorverix.model.MediaModel;

final class PresentAudioRunnable implements Runnable {
    final SlideshowPresenter presenter;
    private final MessageViewCallback slide;
    private final MediaModel media;
    private final boolean autoPlay;

    PresentAudioRunnable(SlideshowPresenter presenter, MessageViewCallback slide, MediaModel media, boolean autoPlay) {
        this.presenter = presenter;
        this.slide = slide;
        this.media = media;
        this.autoPlay = autoPlay;
    }

    public final void run() {
        // media must be an AudioModel; the cast is checked only when this runs, and throws
        // ClassCastException at that point.
        this.presenter.presentAudio(this.slide, (AudioModel) this.media, this.autoPlay);
    }
}
