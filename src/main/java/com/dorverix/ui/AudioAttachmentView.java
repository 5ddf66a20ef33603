/*
 * Plays the draft's sound in place with one MediaPlayer held at a time: setAudio and startPlayback
 * both go through resetPlayback first, so an older player is stopped and released before another
 * is made. playing and the button's label change together, showing stop while playing and play
 * otherwise, and togglePlayback picks by playing. A failed start, detachment and a new sound all
 * end in resetPlayback.
 */
package com.dorverix.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.R;

/**
 * The sound attached to the message being written: its name, and play / stop in place.
 */
public class AudioAttachmentView extends LinearLayout {
    private TextView nameView;
    private Button playButton;
    private Uri audioUri;
    private MediaPlayer player;
    /**
     * True only from a successful start until the next reset.
     */
    boolean playing;

    public AudioAttachmentView(Context context) {
        super(context);
    }

    public AudioAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.audio_name);
        playButton = (Button) findViewById(R.id.play_audio_button);
    }

    /** A new sound stops the one playing. */
    void setAudio(Uri uri, String name) {
        resetPlayback();
        audioUri = uri;
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /** Plays the sound, or stops it while it plays. */
    void togglePlayback() {
        if (playing) {
            resetPlayback();
        } else {
            startPlayback();
        }
    }

    void startPlayback() {
        if (audioUri == null) {
            return;
        }
        resetPlayback();
        player = new MediaPlayer();
        // Completion and errors are handled by listener classes holding this view.
        player.setOnCompletionListener(new AudioCompletionListener(this));
        player.setOnErrorListener(new AudioErrorListener(this));
        try {
            player.setDataSource(getContext(), audioUri);
            // prepare() is synchronous, so it runs on the calling thread before start.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.w("Mms", "cannot play " + audioUri, e);
            // A failure in any of the three calls resets and shows a toast; playing stays false.
            handlePlaybackError(this);
            return;
        }
        playing = true;
        if (playButton != null) {
            playButton.setText(R.string.attach_stop);
        }
    }

    /** Stops and lets the player go; the button offers play again. */
    void resetPlayback() {
        if (player != null) {
            // stop throws IllegalStateException in states that can't be stopped; release still
            // runs after it.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // it never started
            }
            player.release();
            player = null;
        }
        playing = false;
        if (playButton != null) {
            playButton.setText(R.string.attach_play);
        }
    }

    static void handlePlaybackError(AudioAttachmentView view) {
        view.resetPlayback();
        Toast.makeText(view.getContext(), R.string.cannot_play_audio, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window stops the sound and frees the player.
        resetPlayback();
        super.onDetachedFromWindow();
    }
}
