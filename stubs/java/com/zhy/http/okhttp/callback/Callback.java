// Stand-in for com.zhy:okhttputils (not served by any registry): only what this app calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** Receives the result of a request on the main thread. */
public abstract class Callback<T> {

    /** Turns a successful response into the result; runs on the OkHttp thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
