// Stand-in for the "okhttputils" library (com.zhy.http.okhttp), which no registry serves: a small working replacement over okhttp3.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request, run asynchronously by execute(Callback). parseNetworkResponse runs on the network
 * thread; onResponse, onError and onAfter run on the main thread.
 */
public class RequestCall {
    private final Request request;
    private final int id;
    private volatile Call call;

    public RequestCall(Request request) {
        this.request = request;
        this.id = 0;
    }

    /** The okhttp call, or null before execute(). */
    public Call getCall() {
        return call;
    }

    public void cancel() {
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public void execute(Callback<?> callback) {
        enqueue(callback);
    }

    private <T> void enqueue(final Callback<T> callback) {
        if (callback != null) {
            callback.onBefore(request, id);
        }
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                sendFailure(callback, failed, e);
            }

            @Override
            public void onResponse(Call done, Response response) {
                try {
                    if (callback == null) {
                        return;
                    }
                    if (done.isCanceled()) {
                        sendFailure(callback, done, new IOException("Canceled"));
                        return;
                    }
                    if (!callback.validateReponse(response, id)) {
                        sendFailure(callback, done, new IOException("request failed, response code is "
                                + response.code()));
                        return;
                    }
                    T result = callback.parseNetworkResponse(response, id);
                    sendSuccess(callback, result);
                } catch (Exception e) {
                    sendFailure(callback, done, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFailure(final Callback<?> callback, final Call failed, final Exception e) {
        if (callback == null) {
            return;
        }
        OkHttpUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(failed, e, id);
                callback.onAfter(id);
            }
        });
    }

    private <T> void sendSuccess(final Callback<T> callback, final T result) {
        OkHttpUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, id);
                callback.onAfter(id);
            }
        });
    }
}
