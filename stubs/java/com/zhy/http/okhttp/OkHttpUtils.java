// Stand-in for com.zhy:okhttputils (not served by any registry): only what this app calls.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

/** Entry points for the request builders; requests are sent with okhttp3. */
public class OkHttpUtils {

    private OkHttpUtils() {
    }

    /** POST with form parameters, or multipart when files are added. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** POST with a text body of a given media type (e.g. JSON). */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
