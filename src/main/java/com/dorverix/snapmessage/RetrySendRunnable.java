/*
 * Runnable that repeats one media upload later. It captures the text, attachment, body, thumbnail,
 * send mode, media type and delay at construction and, when run, calls the owner's service with
 * the next attempt number.
 */
package com.dorverix.snapmessage;

import android.net.Uri;

final class RetrySendRunnable implements Runnable {
    private final int attempt;
    private final String text;
    private final Uri attachmentUri;
    private final CharSequence body;
    private final Uri thumbnailUri;
    private final int sendMode;
    private final MediaType mediaType;
    private final long delayMillis;
    final MediaUploadCallback owner;

    RetrySendRunnable(MediaUploadCallback owner, int attempt, String text, Uri attachmentUri, CharSequence body, Uri thumbnailUri, int sendMode, MediaType mediaType, long delayMillis) {
        this.owner = owner;
        this.attempt = attempt;
        this.text = text;
        this.attachmentUri = attachmentUri;
        this.body = body;
        this.thumbnailUri = thumbnailUri;
        this.sendMode = sendMode;
        this.mediaType = mediaType;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        // The next attempt is attempt + 1; with attempt 0 the service receives 1.
        owner.service.uploadMediaFile(text, attachmentUri, body, thumbnailUri, sendMode, attempt + 1, mediaType, delayMillis);
    }
}
