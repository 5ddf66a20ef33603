package com.dorverix.snapmessage;

import okhttp3.Call;
import okhttp3.Response;

import android.net.Uri;
import android.os.Handler;

import com.dorverix.sim.util.DebugLog;
import com.zhy.http.okhttp.callback.Callback;

final class MediaUploadCallback extends Callback {

    final SnapMessageService service;
    private final Uri uri;
    private final String uuid;
    private final CharSequence text;
    private final String filePath;
    private final int dbSource;
    private final MediaType mediaType;
    private final long startTime;
    private final int retryCount;
    private final Uri msgUri;
    private boolean uploadSucceeded;

    MediaUploadCallback(SnapMessageService service, Uri uri, String uuid, CharSequence text, String filePath, int dbSource, MediaType mediaType, long startTime, int retryCount, Uri msgUri) {
        super();
        this.service = service;
        this.uri = uri;
        this.uuid = uuid;
        this.text = text;
        this.filePath = filePath;
        this.dbSource = dbSource;
        this.mediaType = mediaType;
        this.startTime = startTime;
        this.retryCount = retryCount;
        this.msgUri = msgUri;
    }

    @Override
    public final Object parseNetworkResponse(Response a0, int n) {
        if (a0 != null) {
            uploadSucceeded = a0.isSuccessful();
            if (!uploadSucceeded) {

                Runnable task = new RetrySendRunnable(this, retryCount, uuid, msgUri, text, uri, dbSource, mediaType, startTime);
                if (task != null) {
                    if (service.handler == null)
                        service.handler = new Handler();

                    service.handler.postDelayed(task, 200L);
                }

            }
        }
        return null;
    }

    @Override
    public final void onError(Call call, Exception ex, int id) {
        DebugLog.traceDebug("onError" + id);

        Runnable task = new RetryResendRunnable(this, retryCount, uuid, msgUri, text, uri, dbSource, mediaType, startTime);
        if (task != null) {
            if (service.handler == null)
                service.handler = new Handler();

            service.handler.postDelayed(task, 200L);
        }
    }

    @Override
    public final void onResponse(Object response, int id) {
        DebugLog.traceDebug("onResponse" + id);

        if (uploadSucceeded && uri != null) {
            service.uploadHtmlMessage(uuid, text, filePath, uri, dbSource, 0, mediaType, startTime);
        }
    }

    @Override
    public final void inProgress(float n, long n2, int n3) {
        super.inProgress(n, n2, n3);
        DebugLog.traceWarn("inProgress" + n + "--total:" + n2);
    }
}
