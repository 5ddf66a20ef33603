// Stand-in for the "okhttputils" library (com.zhy.http.okhttp), which no registry serves: a small working replacement over okhttp3.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives the outcome of a RequestCall. parseNetworkResponse runs on the network thread; the other
 * methods run on the main thread (onBefore on the caller's thread).
 */
public abstract class Callback<T> {

    /** Called before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Called after onResponse or onError. */
    public void onAfter(int id) {
    }

    /** Progress of a download, from 0 to 1; total is the length in bytes, or -1 when unknown. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Whether the response counts as a success; when false, onError is called instead. */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    /** Turns the response into the result; runs on the network thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
