package com.dorverix.snapmessage;

import android.net.Uri;

final class HtmlErrorRetryTask implements Runnable {

    final HtmlUploadCallback callback;
    private final int retryCount;
    private final String uuid;
    private final CharSequence text;
    private final String mediaKey;
    private final Uri uri;
    private final int dbSource;
    private final MediaType mediaType;
    private final long startTime;

    HtmlErrorRetryTask(HtmlUploadCallback callback, int i, String uuid, CharSequence text, String mediaKey, Uri uri, int dbSource, MediaType mediaType, long startTime) {
        this.callback = callback;
        this.retryCount = i;
        this.uuid = uuid;
        this.text = text;
        this.mediaKey = mediaKey;
        this.uri = uri;
        this.dbSource = dbSource;
        this.mediaType = mediaType;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        int i = retryCount + 1;
        callback.service.uploadHtmlMessage(uuid, text, mediaKey, uri, dbSource, i, mediaType, startTime);
    }
}
