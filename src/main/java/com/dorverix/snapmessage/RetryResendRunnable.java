/*
 * Deferred retry of a media upload. It holds every argument of one upload attempt and, when run,
 * asks the owner's service to upload again with the attempt number raised by one. All fields are
 * final and set at construction, so a posted instance always repeats the same request.
 */
package com.dorverix.snapmessage;

import android.net.Uri;

final class RetryResendRunnable implements Runnable {
    private final int attempt;
    private final String text;
    private final Uri attachmentUri;
    private final CharSequence body;
    private final Uri thumbnailUri;
    private final int sendMode;
    private final MediaType mediaType;
    private final long delayMillis;
    final MediaUploadCallback owner;

    RetryResendRunnable(MediaUploadCallback owner, int attempt, String text, Uri attachmentUri, CharSequence body, Uri thumbnailUri, int sendMode, MediaType mediaType, long delayMillis) {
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
        // The attempt is incremented here, not stored: an instance built for attempt 2 starts
        // attempt 3, and the delay passes through unchanged.
        owner.service.uploadMediaFile(text, attachmentUri, body, thumbnailUri, sendMode, attempt + 1, mediaType, delayMillis);
    }
}
