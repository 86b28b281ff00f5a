// Stand-in for com.zhy:okhttputils (not served by any registry): only what this app calls.
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    Request createRequest() {
        // A null content goes out as an empty body in this stub, while okhttputils rejects it with
        // an exception.
        RequestBody body = RequestBody.create(mediaType != null ? mediaType : TEXT_PLAIN,
                content != null ? content : "");
        return requestBuilder().post(body).build();
    }
}
