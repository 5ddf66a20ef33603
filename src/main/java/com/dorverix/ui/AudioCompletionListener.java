/*
 * Calls the audio attachment view's resetPlayback each time its MediaPlayer reaches the end of
 * playback.
 */
package com.dorverix.ui;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioAttachmentView view;

    AudioCompletionListener(AudioAttachmentView audioAttachmentView) {
        this.view = audioAttachmentView;
    }

    public final void onCompletion(MediaPlayer mp) {
        this.view.resetPlayback();
    }
}
