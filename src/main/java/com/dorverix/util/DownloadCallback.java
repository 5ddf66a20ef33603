/*
 * Receives the file download events of a GifDownLoadIntentService and reports them back to it. On
 * completion it asks the service to install, on progress it reports in steps, and on error it
 * shows a failure notification. Each handler does nothing while the service's downloadCall is
 * null. When the underlying call was cancelled, each handler stops the download instead.
 */
package com.dorverix.util;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

final class DownloadCallback extends FileCallBack {
    final GifDownLoadIntentService service;

    DownloadCallback(GifDownLoadIntentService service, String destDir, String fileName) {
        super(destDir, fileName);
        this.service = service;
    }

    @Override
    public final void onResponse(File response, int id) {
        File file = (File) response;
        if (this.service.downloadCall == null) {
            return;
        }
        Call call = this.service.downloadCall.getCall();
        if (call != null && call.isCanceled()) {
            this.service.stopDownload();
        } else if (file != null) {
            this.service.tryInstall();
        }
    }

    @Override
    public final void inProgress(float fraction, long total, int id) {
        super.inProgress(fraction, total, id);
        if (this.service.downloadCall == null) {
            return;
        }
        Call call = this.service.downloadCall.getCall();
        if (call != null) {
            if (!call.isCanceled()) {
                // Example: a fraction of 0.37 gives 37. If the last reported value was 25, then 37
                // >= 35 and 37 is reported; if it was 30, then 37 < 40 and nothing is reported.
                int percent = (int) (fraction * 100.0f);
                // Progress is reported in steps of at least ten percent.
                if (percent >= this.service.progress + 10) {
                    this.service.progress = percent;
                    this.service.updateProgress(this.service.progress);
                }
            } else {
                this.service.stopDownload();
            }
        }
    }

    @Override
    public final void onError(Call failedCall, Exception exception, int id) {
        if (this.service.downloadCall == null) {
            return;
        }
        Call call = this.service.downloadCall.getCall();
        // Same rule as onResponse: when the call is cancelled, stop quietly rather than showing the failure
        // notification.
        if (call != null && call.isCanceled()) {
            this.service.stopDownload();
        } else {
            this.service.showFailedNotification();
        }
    }
}
