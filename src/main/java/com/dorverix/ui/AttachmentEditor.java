/*
 * Renders the draft's attachment and turns the buttons into work. update hides all three views,
 * then shows the one matching the message's attachment type, fed with a scaled preview, a display
 * name or the uri. The view, replace and edit buttons only post their code to handler, so what
 * they do is decided by whoever owns it. Remove acts here, on the message remembered by the last
 * update: it re-renders, notifies the handler and queues an AttachmentCheckTask on the activity.
 * Until update has run, remove does nothing.
 */
package com.dorverix.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorverix.R;

import java.io.InputStream;

/**
 * The attachment of the message being written, above the editor: the picture, video or sound
 * view with its buttons. Edit, view, play and replace go to the activity's handler as codes (edit
 * the slides 1, play slideshow 3, replace picture/video/sound 4/5/6, play video 7, play sound 8, view picture 9);
 * remove takes the attachment off here and tells the handler that the draft changed (10).
 */
public class AttachmentEditor extends LinearLayout {
    /**
     * Preview size in pixels: halving stops once either side would drop below this.
     */
    private static final int PREVIEW_SIZE = 256;

    /**
     * May stay null; removal then only skips its notification.
     */
    Handler handler;
    ImageAttachmentView imageView;
    VideoAttachmentView videoView;
    AudioAttachmentView audioView;
    /**
     * The message of the last update, which removal acts on.
     */
    private WorkingMessage message;

    public AttachmentEditor(Context context) {
        super(context);
    }

    public AttachmentEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageAttachmentView) findViewById(R.id.image_attachment_view);
        videoView = (VideoAttachmentView) findViewById(R.id.video_attachment_view);
        audioView = (AudioAttachmentView) findViewById(R.id.audio_attachment_view);
        findViewById(R.id.view_image_button).setOnClickListener(new MessageClickListener(this, 9));
        findViewById(R.id.replace_image_button).setOnClickListener(new MessageClickListener(this, 4));
        findViewById(R.id.view_video_button).setOnClickListener(new MessageClickListener(this, 7));
        findViewById(R.id.replace_video_button).setOnClickListener(new MessageClickListener(this, 5));
        findViewById(R.id.play_audio_button).setOnClickListener(new MessageClickListener(this, 8));
        findViewById(R.id.replace_audio_button).setOnClickListener(new MessageClickListener(this, 6));
        findViewById(R.id.edit_slideshow_button).setOnClickListener(new MessageClickListener(this, 1));
        // One listener serves all three remove buttons, since removal doesn't depend on the kind.
        View.OnClickListener remove = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAttachment();
            }
        };
        findViewById(R.id.remove_image_button).setOnClickListener(remove);
        findViewById(R.id.remove_video_button).setOnClickListener(remove);
        findViewById(R.id.remove_audio_button).setOnClickListener(remove);
    }

    /** Shows the message's attachment, or hides the editor when it has none. */
    void update(WorkingMessage msg) {
        message = msg;
        // All views are hidden and any sound stopped first, so only the current kind shows and a
        // previous sound doesn't keep playing.
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        audioView.resetPlayback();
        // A null message counts as text only, which hides the editor below.
        int type = msg == null ? WorkingMessage.TEXT : msg.getAttachmentType();
        // The uri is read only for non-text types, so a null msg is never dereferenced.
        Uri uri = type == WorkingMessage.TEXT ? null : msg.getAttachmentUri();
        if (type == WorkingMessage.IMAGE) {
            imageView.setImage(loadPreview(uri));
            imageView.setVisibility(View.VISIBLE);
        } else if (type == WorkingMessage.VIDEO) {
            videoView.setVideo(displayName(uri), uri);
            videoView.setVisibility(View.VISIBLE);
        } else if (type == WorkingMessage.AUDIO) {
            audioView.setAudio(uri, displayName(uri));
            audioView.setVisibility(View.VISIBLE);
        }
        // A type other than the four checked leaves all three views hidden while the editor stays
        // visible.
        setVisibility(type == WorkingMessage.TEXT ? View.GONE : View.VISIBLE);
    }

    private void removeAttachment() {
        if (message == null) {
            return;
        }
        message.removeAttachment();
        // Re-renders from the message's state after removal.
        update(message);
        if (handler != null) {
            // Code 10 goes out after the view has been updated.
            Message.obtain(handler, 10).sendToTarget();
        }
        if (getContext() instanceof ComposeMessageActivity) {
            // Posted, so the check runs on the UI thread's queue after this click is handled.
            post(new AttachmentCheckTask((ComposeMessageActivity) getContext()));
        }
    }

    /** The picture scaled down to about the preview's size; null when it can't be read. */
    private Bitmap loadPreview(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the size into outWidth and outHeight and returns no bitmap.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // E.g. 1000x800: at 1, 500 and 400 are both at least 256, so the sample becomes 2; at
            // 2, 1000/4 is 250, so it stops and the decode is about 500x400.
            while (options.outWidth / (options.inSampleSize * 2) >= PREVIEW_SIZE
                    && options.outHeight / (options.inSampleSize * 2) >= PREVIEW_SIZE) {
                options.inSampleSize *= 2;
            }
            return decode(uri, options);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
        // A new stream for each pass, as the bounds pass has already read the first.
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /** The name the provider gives the content (a message part's own name), else the uri's last segment. */
    String displayName(Uri uri) {
        Cursor cursor = null;
        boolean part = uri.getPathSegments().size() == 2 && "part".equals(uri.getPathSegments().get(0));
        try {
            cursor = getContext().getContentResolver().query(uri,
                    new String[] {part ? "name" : OpenableColumns.DISPLAY_NAME}, null, null, null);
            // A null cursor, no row or a null value falls through to the uri's last segment.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no name from the provider
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }
}
