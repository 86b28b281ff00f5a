// Stand-in for com.tonystark.android:socket (OkSocket, not served by any registry): only what this app calls.
package com.xuhao.didi.socket.common.interfaces.utils;

public class TextUtils {

    private TextUtils() {
    }

    /** True for null or a zero-length text. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
