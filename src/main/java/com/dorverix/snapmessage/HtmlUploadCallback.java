package com.dorverix.snapmessage;

import okhttp3.Call;
import okhttp3.Response;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dorverix.data.SmsMmsDbManager;
import com.dorverix.sim.util.DebugLog;
import com.dorverix.transaction.SmsReceiver;
import com.zhy.http.okhttp.callback.Callback;

final class HtmlUploadCallback extends Callback {

    final SnapMessageService service;
    private final Uri uri;
    private final Context context;
    private final int dbSource;
    private final int retryCount;
    private final long startTime;
    private final String uuid;
    private final CharSequence text;
    private final String mediaKey;
    private final MediaType mediaType;
    private boolean uploadSucceeded;

    HtmlUploadCallback(SnapMessageService service, Uri uri, Context context, int dbSource, int retryCount, long startTime,
                       String uuid, CharSequence text, String mediaKey, MediaType mediaType) {
        super();
        this.service = service;
        this.uri = uri;
        this.context = context;
        this.dbSource = dbSource;
        this.retryCount = retryCount;
        this.startTime = startTime;
        this.uuid = uuid;
        this.text = text;
        this.mediaKey = mediaKey;
        this.mediaType = mediaType;
    }

    @Override
    public final Object parseNetworkResponse(Response a0, int n) {
        if (a0 != null) {
            uploadSucceeded = a0.isSuccessful();
            if (!uploadSucceeded) {
                Runnable task = new HtmlRetryTask(this, retryCount, uuid, text, mediaKey, uri, dbSource, mediaType, startTime);
                if (task != null) {
                    if (this.service.handler == null)
                        this.service.handler = new Handler();

                    this.service.handler.postDelayed(task, 200L);
                }

            }
        }
        return null;
    }

    @Override
    public final void onError(Call call, Exception ex, int n) {
        DebugLog.traceDebug("onError" + n);

        Runnable task = new HtmlErrorRetryTask(this, retryCount, uuid, text, mediaKey, uri, dbSource, mediaType, startTime);

        if (task != null) {
            if (service.handler == null)
                service.handler = new Handler();

            service.handler.postDelayed(task, 200L);
        }
    }

    @Override
    public final void onResponse(Object response, int id) {
        DebugLog.traceDebug("onResponse" + id);
        if (this.uploadSucceeded && this.uri != null) {
            final ContentValues cv = new ContentValues(2);
            cv.put("date", System.currentTimeMillis());
            cv.put("type", 6);
            SmsMmsDbManager.update2(this.context, this.uri, cv, null, null, this.dbSource);
            this.service.sendBroadcast(new Intent("com.dorverix.transaction.SEND_MESSAGE",
                    null, this.context, SmsReceiver.class));
            com.b.a.b_2.a(this.service, "netsms_upload_status_para", "true");
            com.b.a.b_2.a(this.service, "netsms_upload_succ_retry_times_para", String.valueOf(this.retryCount));
            long upload_time = System.currentTimeMillis() - this.startTime;
            upload_time /= 1000;
            if (upload_time >= 900L) {
                upload_time = 901L;
            }
            com.b.a.b_2.a(this.service, "netsms_upload_succ_time_para", String.valueOf(upload_time));
        }
    }

    @Override
    public final void inProgress(float n, long n2, int n3) {
        super.inProgress(n, n2, n3);
        DebugLog.traceWarn("inProgress");
    }
}
