// Stand-in for com.zhy:okhttputils (not served by any registry): only what this app calls.
package com.zhy.http.okhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * A built request. execute(callback) sends it asynchronously and reports on the Android main
 * thread; execute() sends it on the calling thread and returns the response.
 */
public class RequestCall {

    private static final int ID = 0;
    private static OkHttpClient sharedClient;

    private final OkHttpRequestBuilder<?> builder;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    RequestCall(OkHttpRequestBuilder<?> builder) {
        this.builder = builder;
    }

    public RequestCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    public RequestCall writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    public RequestCall connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    public Response execute() throws IOException {
        return client().newCall(builder.createRequest()).execute();
    }

    /**
     * A 2xx response is parsed by the callback (off the main thread) and passed to onResponse;
     * a network failure, another status code or a parse failure goes to onError. A request that
     * cannot be built (e.g. a bad URL) goes to onError with a null call.
     */
    public <T> void execute(final Callback<T> callback) {
        final Call call;
        try {
            call = client().newCall(builder.createRequest());
        } catch (RuntimeException e) {
            deliverError(callback, null, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(callback, c, new IOException("request failed, response code is: " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverError(final Callback<?> callback, final Call call, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }

    private OkHttpClient client() {
        OkHttpClient client;
        synchronized (RequestCall.class) {
            if (sharedClient == null) {
                sharedClient = new OkHttpClient();
            }
            client = sharedClient;
        }
        if (readTimeOut <= 0 && writeTimeOut <= 0 && connTimeOut <= 0) {
            return client;
        }
        OkHttpClient.Builder custom = client.newBuilder();
        if (readTimeOut > 0) {
            custom.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        if (writeTimeOut > 0) {
            custom.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        }
        if (connTimeOut > 0) {
            custom.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        }
        return custom.build();
    }
}
