/*
 * Hands MediaPlayer errors to the audio view's handlePlaybackError.
 */
package com.dorverix.ui;

import android.media.MediaPlayer;

final class AudioErrorListener implements MediaPlayer.OnErrorListener {
    final AudioAttachmentView view;

    AudioErrorListener(AudioAttachmentView audioAttachmentView) {
        this.view = audioAttachmentView;
    }

    public final boolean onError(MediaPlayer mp, int what, int extra) {
        AudioAttachmentView.handlePlaybackError(this.view);
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
