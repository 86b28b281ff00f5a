// Stand-in for com.zhy:okhttputils (not served by any registry): only what this app calls.
package com.zhy.http.okhttp.builder;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    Request createRequest() {
        return requestBuilder().get().build();
    }
}
